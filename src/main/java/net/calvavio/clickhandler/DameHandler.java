/*
 * Marks dame points through PointSetHandler under the ident "DD", with an empty list of idents to
 * remove.
 */
package net.calvavio.clickhandler;

/**
 * ダメを付けるためのハンドラー
 *
 */
public final class DameHandler extends PointSetHandler {
    private static final String[] propertyNames = {};
    @Override
    protected final String getIdent() {
        return "DD";
    }
    @Override
    final String[] getRemovedIdents() {
        return propertyNames;
    }
}
