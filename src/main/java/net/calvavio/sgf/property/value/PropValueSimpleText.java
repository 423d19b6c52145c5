/*
 * Builds simpletext values by removing soft breaks, folding whitespace runs to one space and
 * resolving escapes, in that order, before the base class gets the text. Values for inputs shorter
 * than three characters are shared through a static map keyed by the raw, unnormalized input.
 */
package net.calvavio.sgf.property.value;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <b>simpletext</b>
 * 
 */
public final class PropValueSimpleText extends AbstractPropValueText {

	private static final long serialVersionUID = 1L;

	/** キャッシュマップ */
	private static final Map<String, PropValueSimpleText> cache = new HashMap<>();

	/**
	 * Matches runs of tab, line feed, vertical tab, form feed, carriage return and space, so
	 * "a\t\n b" becomes "a b".
	 */
	private static final Pattern whitespacePattern = Pattern.compile("[\\t\\n\\x0B\\f\\r ]+");

	/**
	 * 連続する制御文字(ホワイトスペース)を単一の空白文字に置換
	 * 
	 * @param inputStr
	 * @return
	 */
	private static String collapseWhitespace(final String inputStr) {

		String output = inputStr;
		Matcher m;
		// The find check skips building a new string when the input has no whitespace.
		if ((m = whitespacePattern.matcher(output)).find()) {
			output = m.replaceAll(" ");
		}
		return output;
	}

	/**
	 * simpletext タイプ種別は連続する制御文字(ホワイトスペース)を 単一の空白文字に置換(正規化)する。
	 * 
	 * @param inputStr 入力文字列
	 * @return 出力文字列
	 */
	private static String normalize(final String inputStr) {

		// 正規化対象外の文字削除
		String removed = removeSoftBreaks(inputStr);
		// 連続する制御文字(ホワイトスペース)を単一の空白文字に置換(正規化)
		removed = collapseWhitespace(removed);
		// Unescaping runs last, so whitespace that only appears after unescaping is not collapsed.
		final String escaped = unescape(removed);
		return escaped;
	}

	/**
	 * PropValueSimpleText値のインスタンスを返す。 3文字未満のとき、キャッシュから同じインスタンスを参照する。
	 * 
	 * @param inputStr 文字列
	 * @return simpletext値
	 * @throws IllegalPropValueException
	 * @see PropValueSimpleText#PropValueSimpleText(String)
	 */
	public static PropValueSimpleText of(String inputStr) throws IllegalPropValueException {

		// Null becomes the empty string, which is then cached like any other short input.
		if (inputStr == null) {
			inputStr = "";
		}

		if (inputStr.length() < 3) {
			if (cache.containsKey(inputStr)) {
				return cache.get(inputStr);
			} else {
				final PropValueSimpleText value = new PropValueSimpleText(inputStr);
				cache.put(inputStr, value);
				return value;
			}
		} else {
			return new PropValueSimpleText(inputStr);
		}
	}

	/**
	 * PropValueSimpleText 値を作成する。
	 * 
	 * @param inputStr 文字列
	 * @throws IllegalPropValueException
	 * @see AbstractPropValueText#AbstractPropValueText(String)
	 */
	private PropValueSimpleText(final String inputStr) throws IllegalPropValueException {

		super(normalize(inputStr));
	}
}
