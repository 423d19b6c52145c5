package net.calvavio.sgf.property;

import net.calvavio.gtp.socket.GtpResponseHandler;
import net.calvavio.resources.Res;

/**
 * The TEsuji property.
 */
public final class PropertyTE extends AbstractPropertyDouble implements GtpResponseHandler {
	private static final long serialVersionUID = 1L;
	private static final PropIdent teIdent = PropIdent.of("TE");

	/**
	 * Constructs an empty TE property.
	 */
	public PropertyTE() {
		super(teIdent);
	}


	/**
	 * Constructs a TE property with a doubled number.
	 *
	 * @throws IllegalPropertyException if the number is illegal.
	 */
	public PropertyTE(int doubledNumber) throws IllegalPropertyException {
		super(teIdent, doubledNumber);
	}


	/**
	 * A tesuji annotates the move just played, so it is typed as a move property.
	 */
	@Override
	public final PropertyType getType() {
		return PropertyType.MOVE;
	}


	/**
	 * A doubled and a single annotation read different resource keys. Both keys must exist in Res.
	 */
	@Override
	public final String getText() {
		if (isDoubled()) {
			return Res.getString("moveAnnotation.TE2");
		} else {
			return Res.getString("moveAnnotation.TE1");
		}
	}
}
