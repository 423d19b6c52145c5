package net.calvavio.sgf.property;

import net.calvavio.sgf.property.value.IllegalPropValueException;

/**
 * WT is the white player team property. The white player of the game is
 * team-playing. This property indicated team that she or he belonged to.
 */
public final class PropertyWT extends AbstractPropertyTeam implements PropertyMarker {
	private static final long serialVersionUID = 1L;

	private static final PropIdent wtIdent = PropIdent.of("WT");

	/**
	 * Constructs an empty WT property.
	 */
	public PropertyWT() {
		super(wtIdent);
	}


	/**
	 * Creates a WT property with a property value.
	 *
	 * Property value of WT must be a simple text property value.
	 */
	public PropertyWT(String teamName) throws IllegalPropValueException {
		// The team name goes to the team base class unchanged. A rejected value surfaces as
		// IllegalPropValueException.
		super(wtIdent, teamName);
	}
}
