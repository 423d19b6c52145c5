/*
 * Click handler that adds the covered points to TW, first removing them from TB.
 */
package net.calvavio.clickhandler;

public final class TerritoryWhiteHandler extends MarkHandler {
	private static final String[] removedIdents = { "TB" };

	@Override
	final String[] getRemovedIdents() {
		return removedIdents;
	}

	@Override
	protected final String getIdent() {
		return "TW";
	}
}
