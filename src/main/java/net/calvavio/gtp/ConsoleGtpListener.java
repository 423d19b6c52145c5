package net.calvavio.gtp;

public final class ConsoleGtpListener implements GtpListener {

	@Override
	public final void printMessage(final String message) {
		System.out.println(message);
	}

	@Override
	public final void logExchange(final boolean black, final String strCmd, final String strResp) {
		// Both strings are parsed back with GtpCommand.parse and GtpResponse.parse. What gets printed is
		// the toString of those parsed objects, not the raw text.
		final GtpCommand cmd = GtpCommand.parse(strCmd);
		final GtpResponse resp = GtpResponse.parse(strResp);

		System.out.println(black ? "[Black]" : "[White]");
		System.out.println(cmd.toString());
		System.out.println(resp.toString());
	}

	@Override
	public final void setBlackName(final String name) {
		System.out.println("setBlackName: " + name);
	}

	@Override
	public final void setWhiteName(final String name) {
		System.out.println("setWhiteName: " + name);
	}

	@Override
	public final void setupStarted() {
		System.out.println("Setup started.");
	}

	@Override
	public final void setupFinished() {
		System.out.println("Setup finished.");
	}
}
