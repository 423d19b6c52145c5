/*
 * Records a black pass. apply ignores both clicked points and adds a PropertyB built from an empty
 * string value, and isMove reports true.
 */
package net.calvavio.clickhandler;

import net.calvavio.sgf.Node;
import net.calvavio.sgf.Point;
import net.calvavio.sgf.Sgf;
import net.calvavio.sgf.property.PropertyB;
import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValuePoint;

/**
 * 黒のパスを入力するためのハンドラー
 * 
 *
 */
public final class BlackPassHandler extends BlackMoveHandler {
    @Override
    protected final String getIdent() {
        return "B";
    }
    @Override
    public final void apply(Sgf sgf, Node node, Point p1, Point p2) {
        try {
            // If building the property throws IllegalPropValueException, the click is dropped
            // silently and the node is left unchanged.
            sgf.addProperty(node, new PropertyB(PropValuePoint.of("")));
        } catch (IllegalPropValueException e) {
            // ignore
        }
    }
    @Override
    public final boolean isMove() {
        return true;
    }
}
