/*
 * Marks points with MA through MarkHandler, and gives CR, SL, SQ and TR as the idents returned by
 * getRemovedIdents.
 */
package net.calvavio.clickhandler;

/**
 * マークを付けるためのハンドラー
 * 
 *
 */
public final class MarkHandler2 extends MarkHandler {
    private static final String[] propertyNames = { "CR", "SL", "SQ", "TR" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    @Override
    protected final String getIdent() {
        return "MA"; //$NON-NLS-1$
    }

    @Override
    final String[] getRemovedIdents() {
        return propertyNames;
    }
}
