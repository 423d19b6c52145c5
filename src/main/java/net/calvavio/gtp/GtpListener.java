/*
 * Callbacks a match controller fires during setup, for messages, and for every command exchange.
 */
package net.calvavio.gtp;

public interface GtpListener {

	void setupStarted();

	void setupFinished();

	void printMessage(String message);

	void logExchange(boolean black, String cmd, String resp);

	void setBlackName(String name);

	void setWhiteName(String name);
}
