/*
 * One entry of a recent files list, holding a time, a file, a display title and a charset.
 * toString joins the four fields with "<>" and parse reads that form back, so
 * "123<>/tmp/a.sgf<>Game<>UTF-8" round-trips. equals and hashCode use the absolute path alone.
 */
package net.calvavio.util;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.Charset;

/**
 * 最近使ったファイルのエントリ
 * 
 */
public class RecentFile implements Serializable {

	private final long time;
	private final File file;
	private final String title;
	/**
	 * The charset is kept as a name because Charset is not Serializable; getCharset looks it up
	 * again on each call.
	 */
	private final String charsetName;

	/**
	 * エントリを作成する
	 * 
	 * @param time
	 * @param file    ファイルオブジェクト
	 * @param title   タイトルまたは名称文字列
	 * @param charset
	 */
	public RecentFile(final long time, final File file, final String title, final Charset charset) {

		if (file == null || title == null || charset == null) {
			throw new IllegalArgumentException("File and mTitle must not be null.");
		}
		this.time = time;
		this.file = file;
		this.title = title;
		this.charsetName = charset.name();
	}

	/**
	 * "&lt;&gt;" 区切りの文字列からRecentFileを構築する。 解析できない場合はnullを返す。
	 * 
	 * @param str
	 */
	public static RecentFile parse(final String str) {

		RecentFile rf = null;
		if (str != null) {
			final String[] arr = str.split("<>");

			// Exactly four fields are required, so a title that itself contains "<>" yields more
			// parts and null is returned.
			if (arr.length == 4) {
				try {
					final long time = Long.parseLong(arr[0]);
					final File file = new File(arr[1]);
					final String title = arr[2];
					final Charset charset = Charset.forName(arr[3]);
					rf = new RecentFile(time, file, title, charset);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return rf;
	}

	/**
	 * @return time
	 */
	@SuppressWarnings("unused")
	private long getTime() {

		return time;
	}

	/**
	 * @return file
	 */
	public final File getFile() {

		return file;
	}

	/**
	 * @return title
	 */
	public final String getTitle() {

		return title;
	}

	/**
	 * @return charset
	 */
	public final Charset getCharset() {

		return Charset.forName(charsetName);
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {

		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		final RecentFile that = (RecentFile) obj;
		// Time, title and charset are ignored, so two entries for the same file are equal;
		// hashCode uses the same path to stay consistent.
		return file.getAbsolutePath().equals(that.file.getAbsolutePath());
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {

		return file.getAbsolutePath().hashCode();
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {

		return time + "<>" + file.getAbsolutePath() + "<>" + title + "<>" + charsetName;
	}

}
