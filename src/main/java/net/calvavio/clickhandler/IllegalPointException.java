/*
 * Exception raised by click handlers when the given start and end points do not suit their action;
 * the public point constructor puts both points' coordinates in the message.
 */
package net.calvavio.clickhandler;

import java.util.Locale;

import net.calvavio.sgf.Point;
import net.calvavio.sgf.exception.SgfException;

/**
 * Thrown when a click handler is given start and end points it cannot apply.
 * 
 */
public class IllegalPointException extends SgfException {
	private static final long serialVersionUID = 8127326970609619067L;

	public IllegalPointException() {
		super();
	}

	private IllegalPointException(String message, Throwable cause) {
		super(message, cause);
	}

	private IllegalPointException(String message) {
		super(message);
	}

	private IllegalPointException(Throwable cause) {
		super(cause);
	}

	/**
	 * Example: points (3,4) and (5,6) give the message "(3,4)-(5,6)"; the default locale governs
	 * how the numbers are formatted.
	 */
	public IllegalPointException(Point startPoint, Point endPoint) {
		super(String.format(Locale.getDefault(), "(%d,%d)-(%d,%d)",
				startPoint.x, startPoint.y, endPoint.x, endPoint.y));
	}
}
