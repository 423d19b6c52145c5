/*
 * Black move property B stores one point value and reports its colour as BLACK. play asks the move
 * editor to play a black stone at getPoint.
 */
package net.calvavio.sgf.property;

import net.calvavio.sgf.MoveEditor;
import net.calvavio.sgf.exception.IllegalMoveException;
import net.calvavio.sgf.property.value.Color;
import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValuePoint;

/**
 * MOVE
 * Point
 */
public final class PropertyB extends AbstractPropertyMove {

    private static final long serialVersionUID = 1L;
    private static final PropIdent ident = PropIdent.of("B");

    public PropertyB() {
        super(ident);
    }

    public PropertyB(PropValuePoint value) {
        super(ident, value);
    }

    public PropertyB(int x, int y) throws IllegalPropValueException {
        // The coordinates go to AbstractPropertyMove, whose constructor declares
        // IllegalPropValueException for values it cannot accept.
        super(ident, x, y);
    }

    public PropertyB(String text) throws IllegalPropValueException {
        super(ident, text);
    }

    @Override
    public final Color getColor() {
        return Color.BLACK;
    }

    @Override
    public final void play(MoveEditor editor) throws IllegalMoveException {
        // An illegal move reaches the caller as the editor's IllegalMoveException; nothing here
        // catches it.
        editor.playBlack(getPoint());
    }


}
