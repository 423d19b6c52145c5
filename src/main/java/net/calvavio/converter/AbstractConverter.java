/*
 * Base for SGF converters: convert(File) records the file, reads its text with the current charset
 * and passes that text to the subclass's convert(String).
 */
package net.calvavio.converter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Locale;

import net.calvavio.util.FileUtils;

/**
 * 他形式からSGFへの変換クラスの基底
 */
public abstract class AbstractConverter implements Converter {

	final static String LINE_SEPARATOR = System.getProperty("line.separator");

	Charset charset = Charset.defaultCharset();

	private File file;

	@Override
	public final String convert(final File file) throws IOException {
		this.file = file;
		final String contents = FileUtils.readText(file, charset);
		return this.convert(contents);
	}

	@Override
	public final void setCharset(final Charset charset) {
		// In a Japanese default locale, Shift_JIS replaces the passed charset; if it is
		// unavailable, the passed one stays.
		this.charset = charset;
		// 日本語環境では Shift_JIS を優先
		if (Locale.getDefault().getLanguage().equals("ja")) {
			try {
				this.charset = Charset.forName("Shift_JIS");
			} catch (final Exception ex) {
				// nothing;
			}
		}
	}

	/** Escaping string value for SGF property */
	static String escape(final String value) {
		// Backslashes are doubled before ']' is escaped, so added escapes are not doubled: a]b\
		// becomes a\]b\\.
		String val = value.replace("\\", "\\\\");
		val = val.replace("]", "\\]");
		return val;
	}

	/** アクセス用getter */
	protected final File getFile() {
		return this.file;
	}

}
