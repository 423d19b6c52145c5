/*
 * Ignores every click: apply does nothing, getIdent is null and isMove is false. Installing this
 * handler therefore makes the board read-only.
 */
package net.calvavio.clickhandler;

import net.calvavio.sgf.Node;
import net.calvavio.sgf.Point;
import net.calvavio.sgf.Sgf;

/**
 * 盤面を変更させないようにするためのハンドラー
 * 
 *
 */
public final class ReadOnlyHandler extends ClickHandlerBase {
    @Override
    protected final String getIdent() {
        return null;
    }
    @Override
    public final void apply(Sgf sgf, Node node, Point p1, Point p2) {
        // 何もしない
    }
    @Override
    public final boolean isMove() {
        return false;
    }
}
