package net.calvavio.sgf.property;

import net.calvavio.sgf.property.value.IllegalPropValueException;

/**
 * PW is the player name of white.
 */
public final class PropertyPW extends AbstractPropertyPlayer implements PropertyMarker {
	private static final long serialVersionUID = 1L;
	/**
	 * Shared identifier for every PW instance; both constructors hand it to the player base class.
	 */
	private static final PropIdent pwIdent = PropIdent.of("PW");

	/**
	 * Constructs an empty PW property.
	 */
	public PropertyPW() {
		super(pwIdent);
	}


	/**
	 * Constructs a PW property with a white player name.
	 */
	public PropertyPW(String playerW) throws IllegalPropValueException {
		super(pwIdent, playerW);
	}
}
