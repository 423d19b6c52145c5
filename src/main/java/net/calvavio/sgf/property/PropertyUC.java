package net.calvavio.sgf.property;

import net.calvavio.gtp.socket.GtpResponseHandler;
import net.calvavio.resources.Res;

/**
 * The UC "unclear pos." property.
 */
public final class PropertyUC extends AbstractPropertyDouble implements GtpResponseHandler {
	private static final long serialVersionUID = 1L;
	private static final PropIdent ucIdent = PropIdent.of("UC");

	/**
	 * Constructs an empty UC property.
	 */
	public PropertyUC() {
		super(ucIdent);
	}


	/**
	 * Constructs a UC property with a doubled number.
	 *
	 * @throws IllegalPropertyException if the number is illegal.
	 */
	public PropertyUC(int doubledNumber) throws IllegalPropertyException {
		super(ucIdent, doubledNumber);
	}


	/**
	 * UC judges the position rather than a move or setup, so it carries no particular type.
	 */
	@Override
	public final PropertyType getType() {
		return PropertyType.NO_TYPE;
	}


	/**
	 * A doubled and a single annotation read different resource keys. Both keys must exist in Res.
	 */
	@Override
	public final String getText() {
		if (isDoubled()) {
			return Res.getString("nodeAnnotation.UC2");
		} else {
			return Res.getString("nodeAnnotation.UC1");
		}
	}
}
