/*
 * Draws LN lines between two distinct points through PointSetHandler, with an empty list of idents
 * to remove.
 */
package net.calvavio.clickhandler;

import net.calvavio.sgf.Node;
import net.calvavio.sgf.Point;
import net.calvavio.sgf.Sgf;

/**
 * ノードに線を付けるためのハンドラー
 *
 */
public final class LineHandler extends PointSetHandler {
    private static final String[] propertyNames = {};
    @Override
    public final void apply(Sgf sgf, Node node, Point start, Point end) throws IllegalPointException {
        // 異なる２点だけを受け付ける
        if (start.equals(end)) {
            // A single point cannot form a line, so the click is rejected before the superclass
            // stores anything.
            throw new IllegalPointException(start, end);
        }
        super.apply(sgf, node, start, end);
    }

    @Override
    protected final String getIdent() {
        return "LN";
    }
    @Override
    final String[] getRemovedIdents() {
        return propertyNames;
    }
}
