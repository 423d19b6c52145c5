package net.calvavio.sgf.property;

import net.calvavio.sgf.property.value.PropValueReal;

/**
 * Time Limits property. This property represents the time limit of the game.
 */
public final class PropertyTM extends AbstractPropertyReal implements PropertyMarker {
	private static final long serialVersionUID = 1L;
	private static final PropIdent tmIdent = PropIdent.of("TM");


	/**
	 * Creates a TM property.
	 */
	public PropertyTM() {
		super(tmIdent);
	}


	/**
	 * Creates a TM property with a real value.
	 *
	 * @param time time limit.
	 */
	private PropertyTM(PropValueReal time) {
		super(tmIdent, time);
	}


	/**
	 * Creates a TM property with a string representation of a real value.
	 */
	public PropertyTM(String timeStr) throws IllegalPropertyException {
		// Parsing happens in PropValueReal. The string and double constructors both funnel into
		// the private one.
		this(new PropValueReal(timeStr));
	}


	/**
	 * Creates a TM property with a real value.
	 */
	public PropertyTM(double timeLimit) throws IllegalPropertyException {
		// The double goes through its string form so that one parsing path is shared. For example,
		// 300.0 becomes "300.0".
		this(new PropValueReal(String.valueOf(timeLimit)));
	}


	@Override
	public final PropertyType getType() {
		return PropertyType.GAME_INFO;
	}
}
