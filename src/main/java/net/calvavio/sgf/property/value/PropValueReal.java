package net.calvavio.sgf.property.value;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 実数型プロパティ値を表現する。 例) +011.5
 * 
 */
public final class PropValueReal extends PropValue {

	private static final long serialVersionUID = 1L;

	/** 正規表現パターン インスタンス */
	private static final Pattern pattern = Pattern.compile("^([+\\-])?(([0-9]+)(\\.[0-9]+)?)$");

	/** 実数値 */
	private final double realValue;

	/**
	 * PropValueReal 値を作成する。 パターンに一致しない場合、実数値は0となる。
	 * 
	 * @param inputStr 実数の表現
	 * @throws IllegalPropValueException
	 */
	public PropValueReal(final String inputStr) throws IllegalPropValueException {

		super(inputStr);
		// The match runs on the value the superclass stored, not directly on inputStr.
		final Matcher m = pattern.matcher(getValue());
		double parsed = 0;
		// 絶対値部分を解析し、符号が "-" なら反転する。
		if (m.find()) {
			final String sign = m.group(1);
			parsed = Double.parseDouble(m.group(2));
			if (sign != null && sign.equals("-")) {
				parsed = -parsed;
			}
		}
		realValue = parsed;
	}

	/**
	 * PropValueReal 値を作成する。
	 * 
	 * @see PropValueReal#PropValueReal(String)
	 * @param doubleValue 実数値
	 * @throws IllegalPropValueException
	 */
	public PropValueReal(final double doubleValue) throws IllegalPropValueException {

		super(String.valueOf(doubleValue));
		// The double is stored as given; it is not parsed again from its string form.
		realValue = doubleValue;
	}

	/**
	 * @see net.calvavio.sgf.property.value.PropValue#getPattern()
	 */
	@Override
	final Pattern getPattern() {

		return pattern;
	}

	/**
	 * @return realValue
	 */
	public final double getRealValue() {

		return realValue;
	}

}
