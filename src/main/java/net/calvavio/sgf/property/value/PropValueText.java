package net.calvavio.sgf.property.value;

/**
 * <b>text</b> 長いテキストの表現を含むデータ型。
 */
public final class PropValueText extends AbstractPropValueText {

	private static final long serialVersionUID = 1L;

	/**
	 * タブを空白文字に置換し、連続する空白文字を1文字に置換する。
	 * 
	 * @param inputStr
	 * @return 正規化文字列
	 */
	private static String collapseSpaces(final String inputStr) {

		String buff = inputStr;
		// Tabs are replaced before runs of spaces are collapsed, so "a\t b" becomes "a  b" and
		// then "a b". Line breaks are left as they are.
		buff = buff.replaceAll("\\t+", " ");
		buff = buff.replaceAll(" {2,}", " ");
		return buff;
	}

	/**
	 * text型はタブを空白文字に置換し、連続する空白文字を1文字に置換する。
	 * 
	 * @param inputStr 文字列
	 * @return 正規化文字列
	 */
	private static String normalize(final String inputStr) {
		String normalized = inputStr;
		// Null passes through unchanged to the superclass.
		if (normalized != null) {
			normalized = removeSoftBreaks(normalized);
			normalized = collapseSpaces(normalized);
			normalized = unescape(normalized);
		}
		return normalized;
	}

	/**
	 * PropValueTextインスタンスを作成する。 タブを空白文字に置換し、連続する空白文字を1文字に置換する。
	 * 
	 * @param inputStr 文字列
	 * @throws IllegalPropValueException
	 */
	public PropValueText(final String inputStr) throws IllegalPropValueException {

		super(normalize(inputStr));
	}
}
