package net.calvavio.sgf.property;

import net.calvavio.sgf.property.value.IllegalPropValueException;

/**
 * WR is white player rank property. The white player of this game is ranked
 * with a rating or dan/kyu.
 */
public final class PropertyWR extends AbstractPropertyRank implements PropertyMarker {
	private static final long serialVersionUID = 1L;

	private static final PropIdent wrIdent = PropIdent.of("WR");


	/**
	 * Constructs an empty WR property.
	 */
	public PropertyWR() {
		super(wrIdent);
	}


	/**
	 * Creates a WR property with a property value.
	 *
	 * Property value of WR must be a simple text property value.
	 */
	public PropertyWR(String rank) throws IllegalPropValueException {
		// The rank text goes to the rank base class unchanged. A rejected value surfaces as
		// IllegalPropValueException.
		super(wrIdent, rank);
	}
}
