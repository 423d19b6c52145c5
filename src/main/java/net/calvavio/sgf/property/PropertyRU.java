package net.calvavio.sgf.property;

import net.calvavio.sgf.property.value.IllegalPropValueException;

/**
 * RU indicates the rule set of the game.
 */
public final class PropertyRU extends AbstractPropertySimpleText implements PropertyMarker {
	private static final long serialVersionUID = 1L;
	private static final PropIdent ruIdent = PropIdent.of("RU");

	/**
	 * Constructs an empty RU property.
	 */
	public PropertyRU() {
		super(ruIdent);
	}

	/**
	 * Constructs a RU property with a value.
	 */
	public PropertyRU(String rules) throws IllegalPropValueException {
		super(ruIdent, rules);
	}


	/**
	 * The rule set applies to the whole game, so the property is typed as game info, not per move.
	 */
	@Override
	public final PropertyType getType() {
		return PropertyType.GAME_INFO;
	}
}
