package net.calvavio.converter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

/** 他プログラムからのファイル変換を行う */
public interface Converter {

	/**
	 * ソース文字列を変換する。
	 * @param source 変換元の文字列
	 * @return 変換結果
	 */
	public String convert(String source);

	/**
	 * ソースファイルを読み込んで変換する
	 * 
	 * @param file 変換元
	 * @return 変換結果
	 * @throws IOException ファイルの読み込みに失敗した場合
	 */
	public String convert(File file) throws IOException;

	/**
	 * 読み込むファイルのCharset。
	 * @param charset character encoding of the file to be read.
	 */
	public void setCharset(Charset charset);

}
