/*
 * Supplies the white side of MoveHandler: the ident "W" and a PropertyW built from the clicked
 * point through PropValuePoint.of.
 */
package net.calvavio.clickhandler;

import net.calvavio.sgf.Point;
import net.calvavio.sgf.property.AbstractPropertyMove;
import net.calvavio.sgf.property.PropertyW;
import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValuePoint;

/**
 * 白の手を入力するためのハンドラー
 * 
 *
 */
public class WhiteMoveHandler extends MoveHandler {

    @Override
    protected String getIdent() {
        return "W";
    }

    private static PropertyW createWhiteMove(Point p)
            throws IllegalPropValueException {
        return new PropertyW(PropValuePoint.of(p));
    }

    @Override
    protected final AbstractPropertyMove createMoveProperty(Point p)
            throws IllegalPropValueException {
        // This method is final, so WhitePassHandler cannot change how a point becomes a move and
        // instead overrides apply to record a pass.
        return new PropertyW(PropValuePoint.of(p));
    }
}
