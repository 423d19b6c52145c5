/*
 * Replays records through the cached board model manager and checks the resulting positions. The
 * first test walks a main line that ends with black taking a white stone, then tries three
 * variations from there: an immediate retake refused as a repeated position, a white move into a
 * point with no liberties, and a move carrying MN that restarts the numbers. The second test
 * checks that the same move in two variations shows each variation's own earlier stones.
 */
package net.calvavio.board;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.calvavio.movenumber.MoveNumber;
import net.calvavio.sgf.Node;
import net.calvavio.sgf.Point;
import net.calvavio.sgf.Sgf;
import net.calvavio.sgf.exception.IllegalMoveException;

class CachedGobanModelManagerTest {

    /** A ko in the middle, and two black stones around the corner aa. */
    static final String KO = "(;GM[1]FF[4]SZ[9]AB[ba][ab];B[dc];W[ec];B[cd];W[fd];B[de];W[ee];B[ii];W[dd];B[ed]"
            + "(;W[dd])(;W[aa])(;W[hh]MN[50]))";

    @Test
    void recordIsReplayedWithCapturesAndKoAndSuicideAreRefused() throws Exception {
        Sgf sgf = new Sgf();
        sgf.parseString(KO);
        GobanModelManager manager = new CachedGobanModelManager();
        manager.clear();
        manager.setBoardSize(sgf.getBoardSize());

        Node capture = sgf.getCollection().getChild(0).getLastNode();
        GobanModelEvent event = manager.getGobanModelEvent(new NodeList(capture));
        GobanState gs = event.getGobanState();
        // Point.of takes column then row from 1, so (5,4) is ed, the capturing black stone, and
        // (4,4) is dd, the white stone it took.
        assertEquals(State.BLACK, gs.getStateAt(Point.of(5, 4)));
        assertEquals(State.EMPTY, gs.getStateAt(Point.of(4, 4)), "white dd is taken");
        assertEquals(1, gs.getDeadWhite());
        assertEquals(0, gs.getDeadBlack());
        // Nine moves are played on the main line; the AB setup stones add no move numbers.
        assertEquals(9, event.getMoveNumbers().size());
        assertEquals(9, gs.getMoveNumber());

        Node retake = capture.getVariations().get(0);
        IllegalMoveException ko = assertThrows(IllegalMoveException.class,
                () -> manager.getGobanModelEvent(new NodeList(retake)));
        assertEquals("same goban state", ko.getMessage());
        Node suicide = capture.getVariations().get(1);
        assertThrows(IllegalMoveException.class, () -> manager.getGobanModelEvent(new NodeList(suicide)));

        // MN restarts the numbers drawn on the stones.
        Node numbered = capture.getVariations().get(2);
        List<MoveNumber> numbers = manager.getGobanModelEvent(new NodeList(numbered)).getMoveNumbers();
        assertEquals(1, numbers.size());
        assertEquals(50, numbers.get(0).getNumber());
        // hh is (8,8); only this move after MN is numbered, starting at 50.
        assertEquals(Point.of(8, 8), numbers.get(0).getPoint());
    }

    @Test
    void sameMoveInAnotherVariationShowsThatVariationsPosition() {
        TestGobanModel model = new TestGobanModel().open("(;GM[1]FF[4]SZ[9](;B[aa];W[ee])(;B[cc];W[ee]))");
        Sgf sgf = model.getSgf();
        sgf.setCurrentNode(sgf.getCollection().getChild(0).getChild(1).getLastNode());
        GobanState gs = model.getModelEvent().getGobanState();
        // cc is (3,3) and aa is (1,1): only the second variation's black stone appears.
        assertEquals(State.BLACK, gs.getStateAt(Point.of(3, 3)));
        assertEquals(State.EMPTY, gs.getStateAt(Point.of(1, 1)));
    }
}
