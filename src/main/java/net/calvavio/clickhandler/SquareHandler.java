package net.calvavio.clickhandler;

/** Draws the square mark on mouse clicked. */
public final class SquareHandler extends MarkHandler {

	/**
	 * Identifiers returned by getRemovedIdents; the square's own SQ is not among them.
	 */
	private static final String[] MARK_CODES = { "CR", "MA", "SL", "TR" };

	@Override
	protected final String getIdent() {
		return "SQ";
	}

	@Override
	final String[] getRemovedIdents() {
		return MARK_CODES;
	}
}
