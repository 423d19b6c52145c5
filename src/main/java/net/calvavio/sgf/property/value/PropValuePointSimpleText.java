package net.calvavio.sgf.property.value;

import net.calvavio.sgf.Point;

/**
 * 複合プロパティ値(Point - SimpleText)。
 * 
 */
public class PropValuePointSimpleText
		extends PropValueComposed<PropValuePoint, PropValueSimpleText> {

	private static final long serialVersionUID = 1L;

	/**
	 * PropValuePointSimpleText 値を作成する。
	 * 
	 * @param point
	 * @param simpleText
	 * @throws IllegalPropValueException
	 */
	private PropValuePointSimpleText(final PropValuePoint point, final PropValueSimpleText simpleText)
			throws IllegalPropValueException {

		super(point, simpleText);
	}

	/**
	 * PropValuePointSimpleText 値を作成する。
	 * 
	 * @see PropValuePointSimpleText#PropValuePointSimpleText(PropValuePoint,
	 *      PropValueSimpleText)
	 * @param point      座標
	 * @param simpleText 表す文字列
	 * @throws IllegalPropValueException
	 */
	public PropValuePointSimpleText(final Point point, final String simpleText)
			throws IllegalPropValueException {

		// Null text reaches PropValueSimpleText.of, which turns it into empty text.
		this(PropValuePoint.of(point), PropValueSimpleText.of(simpleText));
	}

	/**
	 * PropValuePointSimpleText 値を作成する。
	 * 
	 * @see PropValuePointSimpleText#PropValuePointSimpleText(PropValuePoint,
	 *      PropValueSimpleText)
	 * @param inputStr point:simpletext 形式の複合プロパティ値
	 * @throws IllegalPropValueException
	 */
	public PropValuePointSimpleText(final String inputStr) throws IllegalPropValueException {

		// The input is split on each use. Part 0 is parsed as the point and part 1 as simpletext,
		// which is normalised there.
		this(PropValuePoint.of(PropValueComposed.split(inputStr)[0]),
				PropValueSimpleText.of(PropValueComposed.split(inputStr)[1]));
	}

}
