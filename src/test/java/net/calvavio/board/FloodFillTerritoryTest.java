package net.calvavio.board;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.calvavio.clickhandler.StateToggleHandler;
import net.calvavio.sgf.Node;
import net.calvavio.sgf.Point;
import net.calvavio.sgf.Sgf;

class FloodFillTerritoryTest {

    /**
     * 5x5: black wall on column b, white wall on column c, a black stone ec inside white's side;
     * B[ab] takes the white stone aa.
     */
    static final String GAME = "(;GM[1]FF[4]SZ[5]KM[0.5]AB[ba][bb][bc][bd][be][ec]AW[ca][cb][cc][cd][ce][aa];B[ab])";

    @Test
    void territoryIsCountedWithDeadStonesToggled() throws Exception {
        Sgf sgf = new Sgf();
        sgf.parseString(GAME);
        GobanModelManager manager = new CachedGobanModelManager();
        manager.clear();
        manager.setBoardSize(sgf.getBoardSize());
        Node last = sgf.getLastNode();
        GobanModelEvent event = manager.getGobanModelEvent(new NodeList(last));

        // as AbstractGobanController.setCounting and its click handler do it
        GobanEditor counter = new FloodFillTerritory(event, sgf.getKomi());
        counter.clearMarks();
        StateToggleHandler toggle = new StateToggleHandler();
        toggle.setBoard(counter);
        TerritoryCounter tc = counter.getTerritoryCounter();
        // column a but ab is black's; the right side touches the living black stone ec: dame
        assertEquals(4, tc.getBlackTerritory());
        assertEquals(0, tc.getWhiteTerritory());
        assertEquals(1, tc.getDeadWhite());
        assertEquals(4 + 1 - 0.5, tc.getScore());

        Point ec = Point.of(5, 3);
        toggle.apply(sgf, last, ec, ec);
        assertEquals(State.DEAD_BLACK, toggle.getModelEvent().getGobanState().getStateAt(ec));
        assertEquals(State.TERRITORY_WHITE, toggle.getModelEvent().getGobanState().getStateAt(Point.of(4, 1)));
        // nine empty points and the dead stone's point, plus the dead stone as a prisoner
        assertEquals(10, tc.getWhiteTerritory());
        assertEquals(1, tc.getDeadBlack());
        assertEquals(4 + 1 - (10 + 1) - 0.5, tc.getScore());

        // a territory point made dame, then given back
        Point ac = Point.of(1, 3);
        toggle.apply(sgf, last, ac, ac);
        assertEquals(3, tc.getBlackTerritory());
        toggle.apply(sgf, last, ac, ac);
        assertEquals(4, tc.getBlackTerritory());

        // the dead stone comes back to life
        toggle.apply(sgf, last, ec, ec);
        assertEquals(State.BLACK, toggle.getModelEvent().getGobanState().getStateAt(ec));
        assertEquals(0, tc.getWhiteTerritory());
        assertEquals(0, tc.getDeadBlack());
        assertEquals(4 + 1 - 0.5, tc.getScore());
    }
}
