/*
 * Drives the click handler controller the way the board's mouse handling does, switching its mode
 * between clicks and checking what the record gains. The first test has a suicide refused and its
 * node removed, then plays a white move, a black setup stone, a circle replaced by a triangle and
 * two uppercase labels, and checks that the written text parses back unchanged. The second checks
 * that turning on white's turn while in triangle mode fires one change, for the white-turn
 * property alone.
 */
package net.calvavio.clickhandler;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.calvavio.board.State;
import net.calvavio.board.TestGobanModel;
import net.calvavio.sgf.Node;
import net.calvavio.sgf.Point;
import net.calvavio.sgf.Sgf;
import net.calvavio.sgf.exception.IllegalMoveException;
import net.calvavio.sgf.exception.SgfException;

class ClickHandlerControllerTest {

    /** A click on one point with the controller's present handler, as the board's mouse handler does it. */
    private static void click(ClickHandlerController clicks, Sgf sgf, Node node, int x, int y) throws SgfException {
        Point p = Point.of(x, y);
        clicks.getClickHandler().apply(sgf, node, p, p);
    }

    @Test
    void clicksAddAMoveASetupStoneAMarkAndALabel() throws Exception {
        TestGobanModel model = new TestGobanModel();
        ClickHandlerController clicks = new ClickHandlerController(model);
        model.open("(;GM[1]FF[4]SZ[9]AB[ba][ab];B[cc])");
        Sgf sgf = model.getSgf();
        // B[cc] is the last move, so the next click plays white.
        assertTrue(clicks.isWhiteTurn());

        // a suicide is refused by the model; the controller then drops the node made for the click
        Node refused = sgf.addNewNode(clicks.isAddVariation());
        // aa at (1,1) is bordered by black at ba and ab, so a white stone there has no liberty and
        // takes nothing.
        assertThrows(IllegalMoveException.class, () -> click(clicks, sgf, refused, 1, 1));
        assertTrue(sgf.removeNode(refused));

        Node move = sgf.addNewNode(clicks.isAddVariation());
        // Point (4,4) becomes W[dd] on the new node, and the turn passes to black.
        click(clicks, sgf, move, 4, 4);
        assertTrue(clicks.isBlackTurn());

        clicks.setAddBlack(true);
        click(clicks, sgf, move, 5, 5);
        clicks.setCircle(true);
        click(clicks, sgf, move, 3, 3);
        // a triangle takes the circle's place
        clicks.setTriangle(true);
        click(clicks, sgf, move, 3, 3);
        clicks.setUppercaseLabel(true);
        // Uppercase labels are handed out in order, so ff gets A and the next click, on gg, gets
        // B.
        click(clicks, sgf, move, 6, 6);
        click(clicks, sgf, move, 7, 7);

        assertTrue(sgf.toString().endsWith(";B[cc];W[dd]AB[ee]LB[ff:A][gg:B]TR[cc])"), sgf.toString());
        Sgf again = new Sgf();
        again.parseString(sgf.toString());
        // Writing, parsing and writing again must give the same string, so the marks and labels
        // survive a round trip.
        assertEquals(sgf.toString(), again.toString());
        assertSame(move, model.getModelEvent().getNode());
        assertEquals(State.BLACK, model.getModelEvent().getGobanState().getStateAt(Point.of(5, 5)));
        assertEquals(State.WHITE, model.getModelEvent().getGobanState().getStateAt(Point.of(4, 4)));
    }

    @Test
    void leavingAMarkModeForWhitesTurnIsAnnounced() {
        ClickHandlerController clicks = new ClickHandlerController(new TestGobanModel());
        List<String> changes = new ArrayList<>();
        clicks.setTriangle(true);
        clicks.addChangeListener(evt -> changes.add(evt.getPropertyName()));
        clicks.setWhiteTurn(true);
        assertTrue(clicks.isWhiteTurn());
        assertEquals(List.of(ClickHandlerController.PROP_WHITE_TURN), changes);
    }
}
