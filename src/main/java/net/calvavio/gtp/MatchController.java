/*
 * startMatch prepares both engines, run plays to the end, and stop ends the match.
 */
package net.calvavio.gtp;

import java.io.IOException;

public interface MatchController {

	void startMatch(Match match) throws IOException;

	void run();

	boolean isFinished();

	void stop();

	void addListener(GtpListener listener);

	void removeListener(GtpListener listener);

}
