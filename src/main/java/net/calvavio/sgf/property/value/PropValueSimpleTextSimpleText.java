package net.calvavio.sgf.property.value;

/**
 * 複合プロパティ値 (SimpleText - SimpleText).
 */
public class PropValueSimpleTextSimpleText
		extends PropValueComposed<PropValueSimpleText, PropValueSimpleText> {

	private static final long serialVersionUID = 1L;

	/**
	 * PropValueSimpleTextSimpleText 値を作成する。
	 * 
	 * @param first
	 * @param second
	 * @throws IllegalPropValueException
	 */
	private PropValueSimpleTextSimpleText(final PropValueSimpleText first, final PropValueSimpleText second)
			throws IllegalPropValueException {

		super(first, second);
	}

	/**
	 * @param inputStr simpletext:simpletext形式の複合プロパティ値 例)train:passenger
	 * @throws IllegalPropValueException
	 */
	public PropValueSimpleTextSimpleText(final String inputStr) throws IllegalPropValueException {
		// Each part is normalised on its own. Short parts come from the shared cache, so for "a:a"
		// both fields are the same instance.
		this(PropValueSimpleText.of(split(inputStr)[0]), PropValueSimpleText.of(split(inputStr)[1]));
	}
}
