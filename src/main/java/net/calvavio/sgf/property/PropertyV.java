package net.calvavio.sgf.property;

import java.util.Locale;

import net.calvavio.gtp.socket.GtpResponseHandler;
import net.calvavio.resources.Res;
import net.calvavio.sgf.property.value.PropValueReal;

/**
 * V property is a value estimated for the position of the board.<br>
 * A positive value is good for Black and a negative value is good for White.
 */
public final class PropertyV extends AbstractPropertyReal implements GtpResponseHandler {
	private static final long serialVersionUID = 1L;
	private static final PropIdent vIdent = PropIdent.of("V");

	/**
	 * Constructs an empty V property.
	 */
	public PropertyV() {
		super(vIdent);
	}


	/**
	 * Creates a V property with a property value.
	 *
	 * @param real real value of the position.
	 */
	private PropertyV(PropValueReal real) {
		super(vIdent, real);
	}


	/**
	 * Creates a V property with a string value.
	 *
	 * @param realStr real value as a String instance.
	 */
	public PropertyV(String realStr) throws IllegalPropertyException {
		this(new PropValueReal(realStr));
	}


	/**
	 * Creates a V property with a real value.
	 *
	 * @param real real value.
	 */
	public PropertyV(double real) throws IllegalPropertyException {
		this(new PropValueReal(String.valueOf(real)));
	}


	@Override
	public final PropertyType getType() {
		return PropertyType.NO_TYPE;
	}


	@Override
	public final String getText() {
		// An empty property describes itself as an empty string instead of failing.
		if (getPropValue() == null) return "";

		// Exactly zero is treated as even and uses the nodeAnnotation.DM1 text instead of naming a
		// colour.
		if (getPropValue().getRealValue() == 0) {
			return Res.getString("nodeAnnotation.DM1");
		}

		StringBuilder sb = new StringBuilder(32);

		// The sign picks the favoured side: positive gives black, negative gives white.
		String color = getPropValue().getRealValue() >= 0 ? Res.getString("black") : Res.getString("white");

		// Only the magnitude is printed, with one decimal and an English locale, so the separator
		// is always a dot. For example, -2.5 prints as the white label followed by 2.5.
		sb.append(color).append(" ").append(String.format(Locale.ENGLISH, "%.1f", Math.abs(getPropValue().getRealValue()))).append(Res.getString("nodeAnnotation.V"));

		return sb.toString();
	}

}
