/*
 * Click handler that adds the covered points to AB, first removing them from AE and AW.
 */
package net.calvavio.clickhandler;

/**
 * Handles a click action of AddBlack.
 * 
 */
public final class AddBlackHandler extends AddStoneHandler {
	private static final String[] removedIdents = { "AE", "AW" };

	@Override
	final String[] getRemovedIdents() {
		return removedIdents;
	}

	@Override
	protected final String getIdent() {
		return "AB";
	}
}
