/*
 * Base for the B and W move properties: it fixes the property type to MOVE and leaves the colour
 * to each subclass. The pass and on-board tests read the stored point against a board size the
 * caller supplies.
 */
package net.calvavio.sgf.property;

import net.calvavio.sgf.Point;
import net.calvavio.sgf.property.value.Color;
import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValuePoint;

/**
 * 着手(B, W)を表す抽象クラス。
 */
public abstract class AbstractPropertyMove extends AbstractPropertyPoint implements MoveApplier {

    private static final long serialVersionUID = 1L;

    public AbstractPropertyMove(PropIdent ident) {
        super(ident);
    }

    public AbstractPropertyMove(PropIdent ident, PropValuePoint point) {
        super(ident, point);
    }

    public AbstractPropertyMove(PropIdent ident, int x, int y) throws IllegalPropValueException {
        super(ident, x, y);
    }

    public AbstractPropertyMove(PropIdent ident, String input) throws IllegalPropValueException {
        super(ident, input);
    }

    public abstract Color getColor();

    @Override
    public final PropertyType getType() {
        return PropertyType.MOVE;
    }

    /** パスの場合true(空値、または19路以下のtt)。 */
    public final boolean isPass(int boardSize) {
        final Point p = this.getPoint();
        // A missing point is a pass; the point (20,20) counts as a pass only up to 19 lines, since
        // on a board of 20 or more it lies on the board.
        return p == null || (boardSize <= 19 && p.x == 20 && p.y == 20);
    }

    /** 盤上の着手の場合true(パスはfalse)。 */
    public final boolean isOnBoard(int boardSize) {
        final Point p = this.getPoint();
        // Coordinates are 1-based, so on a 9 board (1,1) through (9,9) pass; a null point fails,
        // so a pass is never on the board.
        return p != null && p.x >= 1 && p.y >= 1 && p.x <= boardSize && p.y <= boardSize;
    }

    public final boolean isOutsideBoard(int boardSize) {
        return !this.isOnBoard(boardSize);
    }
}
