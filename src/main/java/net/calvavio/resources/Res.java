/*
 * Supplies localized display strings. Each lookup takes the first registered bundle class as the
 * base name for ResourceBundle.getBundle, which picks the locale variant. The private overload
 * turns a missing key into a logged, bracketed placeholder instead of an exception.
 */
package net.calvavio.resources;

import java.util.ArrayList;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Res {

	private static final Logger		logger	= Logger.getLogger(Res.class.getName());

	/**
	 * Filled once by the static block. Only index 0 is read, so its order matters: MyResources
	 * must stay first.
	 */
	private static final List<Class<? extends ListResourceBundle>>	bundles	= new ArrayList<Class<? extends ListResourceBundle>>();

	/**
	 * リソースからstrで指定された文字列を取得する。
	 * 
	 * @param str
	 *            文字列のキー
	 * @return 取得した文字列
	 */
	public static String getString(final String str) {
		// getBundle treats the class name as a base name and looks for locale-specific variants
		// such as the _ja or _zh_TW classes according to the default locale.
		final ResourceBundle b = ResourceBundle.getBundle(bundles.get(0).getName());
		return getString(str, b);
	}

	private static String getString(final String str, final ResourceBundle resources) {
		// Null and empty keys return "" without any bundle lookup or log entry.
		if (str == null || str.isEmpty()) { return ""; }

		String ret = null;
		try {
			ret = resources.getString(str);
		} catch (final MissingResourceException e) {
			logger.log(Level.SEVERE, new StringBuilder("Can't find resource <").append(str).append(">").toString(), e);
			// A missing key yields a visible placeholder, for example "black" becomes "<black>",
			// so callers always get a non-null string.
			ret = new StringBuilder("<").append(str).append(">").toString();
		}
		return ret;
	}

	/** リソースから黒の文字列を取得する。 */
	public static String getBlack() {
		return getString("black");
	}

	/** リソースから白の文字列を取得する。 */
	public static String getWhite() {
		return getString("white");
	}

	static {
		bundles.add(MyResources.class);
		bundles.add(MyResources_ja.class);
		bundles.add(MyResources_ko.class);
		bundles.add(MyResources_zh.class);
		bundles.add(MyResources_zh_TW.class);
	}
}
