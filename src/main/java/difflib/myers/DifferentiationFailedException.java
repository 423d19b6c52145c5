package difflib.myers;

import difflib.DiffException;

/**
 * Thrown to indicate that diff generation has failed.
 */
public class DifferentiationFailedException extends DiffException {

	/**
	 * Fixed serial version so serialized instances stay readable across builds.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates the exception without a detail message.
	 */
	public DifferentiationFailedException() {
	}

	public DifferentiationFailedException(String message) {
		super(message);
	}
}
