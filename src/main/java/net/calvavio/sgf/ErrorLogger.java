/*
 * Logging interface: one method taking level, message and throwable, plus severe, warning and info
 * shorthands.
 */
package net.calvavio.sgf;

import java.util.logging.Level;

public interface ErrorLogger {
	void log(Level level, String msg, Throwable thrown);
	void severe(Throwable thrown);
	void severe(String msg);
	void severe(String msg, Throwable thrown);
	void warning(Throwable thrown);
	void warning(String msg);
	void warning(String msg, Throwable thrown);
	void info(Throwable thrown);
	void info(String msg);
	void info(String msg, Throwable thrown);
}
