/*
 * Click handler that adds the covered points to TR, first clearing them from CR, MA, SL and SQ.
 */
package net.calvavio.clickhandler;

/**
 * Handles a click action of Triangle.
 * 
 */
public final class TriangleHandler extends MarkHandler {
	private static final String[] removedIdents = { "CR", "MA", "SL", "SQ" };

	@Override
	final String[] getRemovedIdents() {
		return removedIdents;
	}

	@Override
	protected final String getIdent() {
		return "TR";
	}
}
