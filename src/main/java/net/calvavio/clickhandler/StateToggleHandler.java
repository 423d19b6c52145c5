/*
 * Cycles the scoring state of one clicked intersection on a GobanEditor, then has the editor
 * recalculate territory. setBoard must be called before apply, because apply reads the current
 * state through the board's model event. Black and white stones go to markBlack and markWhite,
 * territory of either colour goes to markDame, and dead stones or dame are unmarked. apply writes
 * nothing to the Sgf or the node.
 */
package net.calvavio.clickhandler;

import net.calvavio.board.GobanEditor;
import net.calvavio.board.GobanModelEvent;
import net.calvavio.board.State;
import net.calvavio.sgf.Node;
import net.calvavio.sgf.Point;
import net.calvavio.sgf.Sgf;

/**
 * 地合で死活をトグルにするためのハンドラー
 * 
 *
 */
public final class StateToggleHandler extends ClickHandlerBase {
    private GobanEditor board;
    /**
     * @param board ハンドラー用のボード型
     */
    public final void setBoard(GobanEditor board) {
        this.board = board;
    }
    @Override
    public final void apply(Sgf sgf, Node node, Point p1, Point p2) {
        // 一つの交点だけ受け付ける
        if (!p1.equals(p2)) {
            // A drag across two points is ignored silently, while LabelHandler throws in the same
            // case.
            return;
        }
        State state = board.getGobanModelEvent().getGobanState().getStateAt(p1);

        switch (state) {
        case BLACK:
            this.board.markBlack(p1);
            break;
        case WHITE:
            this.board.markWhite(p1);
            break;
        case TERRITORY_BLACK:
        case TERRITORY_WHITE:
            this.board.markDame(p1);
            break;
        case DEAD_BLACK:
        case DEAD_WHITE:
        case DAME:
            this.board.unmark(p1);
            break;
        // Any other state leaves the point as it is, but territory is still recalculated below.
        default:
            break;
        }
        this.board.recalculateTerritory();
    }
    /**
     * @return 地合ハンドラーの盤面モデルーイベント
     */
    public final GobanModelEvent getModelEvent() {
        return this.board.getGobanModelEvent();
    }
    @SuppressWarnings("unused")
    private void applyEvent(GobanModelEvent evt) {
        this.board.setGobanModelEvent(evt);
    }
    public final GobanEditor getBoard() {
        return this.board;
    }

    @Override
    public final boolean isSinglePoint() {
        return true;
    }

    @Override
    public final boolean isMove() {
        return false;
    }
    @Override
    protected final String getIdent() {
        // The ident is null because this handler writes no SGF property.
        return null;
    }
}
