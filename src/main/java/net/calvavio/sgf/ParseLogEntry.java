/*
 * Immutable record of one parse problem (level, message and exception) that ParseResultApplier
 * forwards to the Sgf exception handler's log method.
 */
package net.calvavio.sgf;

import java.util.logging.Level;

public final class ParseLogEntry {
	private final Level level;
	private final String message;
    private final Exception exception;

	public ParseLogEntry(Level level, String message, Exception exception) {
		this.level = level;
		this.message = message;
		this.exception = exception;
	}

	public final Level getLevel() {
		return level;
	}

	public final String getMessage() {
		return message;
	}

	public final Exception getException() {
		return exception;
	}
}
