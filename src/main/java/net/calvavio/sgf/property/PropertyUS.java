package net.calvavio.sgf.property;

import net.calvavio.sgf.property.value.IllegalPropValueException;

/**
 * US is user name property. This property is to give the name of the user who
 * created this GameTree.
 */
public final class PropertyUS extends AbstractPropertySimpleText implements PropertyMarker {
	private static final long serialVersionUID = 1L;
	private static final PropIdent usIdent = PropIdent.of("US");

	/**
	 * Constructs an empty US property.
	 */
	public PropertyUS() {
		super(usIdent);
	}


	/**
	 * Creates a property with a property value.
	 *
	 * Property value of US must be a simple text property value.
	 */
	public PropertyUS(String simpleText) throws IllegalPropValueException {
		super(usIdent, simpleText);
	}


	/**
	 * The user name belongs to the whole game record, so it is typed as game info rather than per
	 * node.
	 */
	@Override
	public final PropertyType getType() {
		return PropertyType.GAME_INFO;
	}
}
