/*
 * A concrete controller that logs every otherwise unhandled exchange to the global logger and
 * shows message keys untranslated.
 */
package net.calvavio.gtp;

import java.util.logging.Logger;

public final class LoggingMatchController extends AbstractMatchController {

	@Override
	protected final void onResponse(final GtpCommand cmd, final GtpResponse resp) {
		Logger.getGlobal().info(cmd + " " + resp);
	}

	@Override
	protected final String localize(final String key) {
		return key;
	}
}
