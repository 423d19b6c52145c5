/*
 * Click handler that adds the covered points to CR, first clearing them from MA, SL, SQ and TR.
 */
package net.calvavio.clickhandler;

public final class CircleHandler extends MarkHandler {
	private static final String[] removedIdents = { "MA", "SL", "SQ", "TR" };

	@Override
	final String[] getRemovedIdents() {
		return removedIdents;
	}

	@Override
	protected final String getIdent() {
		return "CR";
	}
}
