/*
 * Click handler that adds the covered points to AW, first removing them from AB and AE.
 */
package net.calvavio.clickhandler;

/**
 * Handles a click action of AddWhite.
 * 
 */
public final class AddWhiteHandler extends AddStoneHandler {
	private static final String[] removedIdents = { "AB", "AE" };

	@Override
	final String[] getRemovedIdents() {
		return removedIdents;
	}

	@Override
	protected final String getIdent() {
		return "AW";
	}
}
