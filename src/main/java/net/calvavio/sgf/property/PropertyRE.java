package net.calvavio.sgf.property;

import net.calvavio.sgf.property.value.IllegalPropValueException;

/**
 * RE is "RESULT" property. This property indicates whether a game ended with
 * resign, score or time out, etc.<br>
 */
public final class PropertyRE extends AbstractPropertySimpleText implements PropertyMarker {
	private static final long serialVersionUID = 1L;
	private static final PropIdent reIdent = PropIdent.of("RE");

	/**
	 * Constructs an empty RE property.
	 */
	public PropertyRE() {
		super(reIdent);
	}


	/**
	 * Constructs a RE property with a value.
	 *
	 * @param re the value of RE property.
	 * @throws IllegalPropValueException if the value of RE property is not
	 *             a simple text.
	 */
	public PropertyRE(String re) throws IllegalPropValueException {
		// The simple-text base class checks the value; a rejected text surfaces here as
		// IllegalPropValueException.
		super(reIdent, re);
	}


	/**
	 * The result describes the whole game, so RE is typed as game info rather than as a move or
	 * setup property.
	 */
	@Override
	public final PropertyType getType() {
		return PropertyType.GAME_INFO;
	}
}
