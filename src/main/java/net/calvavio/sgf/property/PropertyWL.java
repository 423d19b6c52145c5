package net.calvavio.sgf.property;

import net.calvavio.resources.Res;

/**
 * PropertyWL is the (left) thinking time of White. It is a similar property to TM except this property is node
 * specific.
 */
public final class PropertyWL extends AbstractPropertyLeftTime {
	private static final long serialVersionUID = 1L;

	private static final PropIdent wlIdent = PropIdent.of("WL");

	/**
	 * Constructs an empty WL property.
	 */
	public PropertyWL() {
		super(wlIdent);
	}


	/**
	 * Creates a WL property with a property value.
	 *
	 * Property value of WL must be a real property value.
	 */
	public PropertyWL(String timeStr) throws IllegalPropertyException {
		super(wlIdent, timeStr);
	}


	/**
	 * Creates a PropertyWL with a number.
	 *
	 * @param timeLeft left thinking time of white
	 */
	public PropertyWL(double timeLeft) throws IllegalPropertyException {
		super(wlIdent, timeLeft);
	}


	@Override
	public final String getText() {
		// An empty property gives an empty description. Otherwise the localized WL pattern must
		// hold a placeholder for the formatted time.
		if (getPropValue() == null) return "";
		return String.format(Res.getString("timing.WL.format"), formatTime());
	}
}
