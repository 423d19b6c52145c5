/*
 * Holds the round of a game as a simple-text property with the identifier RO, classed as game
 * information.
 */
package net.calvavio.sgf.property;

import net.calvavio.sgf.property.value.IllegalPropValueException;

/**
 * Round of the game.
 */
public final class PropertyRO extends AbstractPropertySimpleText implements PropertyMarker {
	private static final long serialVersionUID = 1L;
	/**
	 * One shared identifier that both constructors pass to the superclass.
	 */
	private static final PropIdent roIdent = PropIdent.of("RO");

	/**
	 * Constructor.
	 */
	public PropertyRO() {
		super(roIdent);
	}


	/**
	 * Constructor.
	 * @param ro round.
	 */
	public PropertyRO(String ro) throws IllegalPropValueException {
		// The superclass checks the text and may throw IllegalPropValueException.
		super(roIdent, ro);
	}


	@Override
	public final PropertyType getType() {
		// Returning GAME_INFO puts RO with the other game-information properties, not with move or
		// setup properties.
		return PropertyType.GAME_INFO;
	}
}
