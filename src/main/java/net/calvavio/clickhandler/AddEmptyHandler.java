/*
 * Click handler that adds the covered points to AE, first removing them from AB and AW.
 */
package net.calvavio.clickhandler;

public final class AddEmptyHandler extends AddStoneHandler {
	private static final String[] removedIdents = { "AB", "AW" };

	@Override
	final String[] getRemovedIdents() {
		return removedIdents;
	}

	@Override
	protected final String getIdent() {
		return "AE";
	}
}
