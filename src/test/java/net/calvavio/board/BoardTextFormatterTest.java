/*
 * Renders a finished 5x5 position as text and checks the player lines with their capture counts,
 * the last-move line and the board grid. W[ac] takes the two black stones at aa and ab, so white's
 * count reads 2. Labels come from Res instead of literals, so the expected text follows the active
 * locale.
 */
package net.calvavio.board;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.calvavio.coordinates.AlphaNumCoordinates;
import net.calvavio.coordinates.CoordinatesStyle;
import net.calvavio.resources.Res;

class BoardTextFormatterTest {

    @Test
    void smallPositionIsDrawnAsText() {
        // W[ac] takes the two black stones in the corner
        TestGobanModel model = new TestGobanModel()
                .open("(;GM[1]FF[4]SZ[5]PB[Kuro]PW[Shiro]KM[0.5]AW[ba];B[aa];W[bb];B[ab];W[ac])");
        // as OutputTextController does it
        CoordinatesStyle style = new AlphaNumCoordinates();
        // The style needs the board size before rendering so its column letters A to E and row
        // numbers 5 down to 1 fit the 5 lines.
        style.setBoardSize(model.getBoardSize());
        String text = new AsciiBoardRenderer(model, style).toString();

        String nl = System.lineSeparator();
        assertTrue(text.contains(": Kuro (" + Res.getString("capture") + ": 0)" + nl), text);
        assertTrue(text.contains(": Shiro (" + Res.getString("capture") + ": 2)" + nl), text);
        // The fourth move, white at ac, is column A on the third line from the top, which is
        // numbered 3 because rows count up from the bottom.
        assertTrue(text.contains("(4) " + Res.getString("white") + " A3" + nl), text);
        assertTrue(text.endsWith(nl + nl
                + "   A B C D E  " + nl
                + " 5 . O . . . 5" + nl
                + " 4 . O . . . 4" + nl
                + " 3#O . + . . 3" + nl
                + " 2 . . . . . 2" + nl
                + " 1 . . . . . 1" + nl
                + "   A B C D E  " + nl), text);
    }
}
