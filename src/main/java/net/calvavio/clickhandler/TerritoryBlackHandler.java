/*
 * Click handler that adds the covered points to TB, first removing them from TW.
 */
package net.calvavio.clickhandler;

public final class TerritoryBlackHandler extends MarkHandler {
	private static final String[] removedIdents = { "TW" };

	@Override
	final String[] getRemovedIdents() {
		return removedIdents;
	}

	@Override
	protected final String getIdent() {
		return "TB";
	}
}
