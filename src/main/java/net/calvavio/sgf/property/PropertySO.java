package net.calvavio.sgf.property;

import net.calvavio.sgf.property.value.IllegalPropValueException;

/**
 * SO is "SOURCE" property.<br>
 * This property is used for indicating the source of the game.
 */
public final class PropertySO extends AbstractPropertySimpleText implements PropertyMarker {
	private static final long serialVersionUID = 1L;
	private static final PropIdent soIdent = PropIdent.of("SO");

	/**
	 * Constructs an empty SO property.
	 */
	public PropertySO() {
		super(soIdent);
	}


	/**
	 * Constructs a SO property with a game source.
	 */
	public PropertySO(String source) throws IllegalPropValueException {
		super(soIdent, source);
	}


	/**
	 * The source applies to the whole game record, so it is typed as game info rather than per
	 * node.
	 */
	@Override
	public final PropertyType getType() {
		return PropertyType.GAME_INFO;
	}
}
