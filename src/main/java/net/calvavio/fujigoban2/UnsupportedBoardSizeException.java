/*
 * Checked exception that outside code can only create without a message or cause.
 */
package net.calvavio.fujigoban2;

public class UnsupportedBoardSizeException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnsupportedBoardSizeException() {
		super();
	}

	/**
	 * These constructors are private, so only the no-argument form is usable from other classes.
	 */
	private UnsupportedBoardSizeException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	private UnsupportedBoardSizeException(String message, Throwable cause) {
		super(message, cause);
	}

	private UnsupportedBoardSizeException(String message) {
		super(message);
	}

	private UnsupportedBoardSizeException(Throwable cause) {
		super(cause);
	}

}
