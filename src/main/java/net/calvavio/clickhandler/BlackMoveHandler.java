/*
 * Supplies the black side of MoveHandler: the ident "B" and a PropertyB built from the clicked
 * point through PropValuePoint.of.
 */
package net.calvavio.clickhandler;

import net.calvavio.sgf.Point;
import net.calvavio.sgf.property.AbstractPropertyMove;
import net.calvavio.sgf.property.PropertyB;
import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValuePoint;

/**
 * 黒の手を入力するためのハンドラー
 * 
 *
 */
public class BlackMoveHandler extends MoveHandler {

    @Override
    protected String getIdent() {
        return "B";
    }

    private static PropertyB createBlackMove(Point p)
            throws IllegalPropValueException {
        return new PropertyB(PropValuePoint.of(p));
    }

    @Override
    protected final AbstractPropertyMove createMoveProperty(Point p)
            throws IllegalPropValueException {
        // This method is final, so BlackPassHandler cannot change how a point becomes a move and
        // instead overrides apply to record a pass.
        return new PropertyB(PropValuePoint.of(p));
    }
}
