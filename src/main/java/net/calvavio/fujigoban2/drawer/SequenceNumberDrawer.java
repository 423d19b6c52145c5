/*
 * Shows a candidate move sequence as stones with their order numbers. The candidates listener
 * stores the move list and repaints. Board model events only trigger a repaint with the list
 * already held. Drawing reuses the stone painting of the base class and caps the count at the
 * maximum-moves view setting, which also repaints when it changes.
 */
package net.calvavio.fujigoban2.drawer;

import java.util.List;

import javafx.geometry.VPos;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

import net.calvavio.board.GobanModelEvent;
import net.calvavio.board.GobanModelEventListener;
import net.calvavio.fujigoban2.Goban;
import net.calvavio.fujigoban2.ViewSettings;
import net.calvavio.fujigoban2.computer.CandidatesListener;
import net.calvavio.sgf.Point;
import net.calvavio.sgf.property.AbstractPropertyMove;
import net.calvavio.sgf.property.PropertyB;
import net.calvavio.sgf.property.PropertyW;

public final class SequenceNumberDrawer extends StoneDrawer implements GobanModelEventListener, CandidatesListener {

    private List<AbstractPropertyMove> moves;

    public SequenceNumberDrawer(Goban calc) {
        super(calc);
        // Changing the limit repaints, so more or fewer candidate moves appear at once.
        ViewSettings.getInstance().maxShowMovesProperty().addListener((observable, oldValue, newValue) -> redraw());
    }

    @Override
    public final void redraw() {
        clear();
        int moveNumber = 1;

        Point p;
        if (moves != null && !moves.isEmpty()) {
            for (AbstractPropertyMove move : moves) {
                // The limit is read for each move. With a limit of 3, moves 1 to 3 are drawn and
                // the loop stops at the fourth.
                if (moveNumber > ViewSettings.getInstance().maxShowMovesProperty().get()) {
                    break;
                }
                // A move without a point ends the whole repaint, so no later move in the list is
                // shown.
                if ((p = move.getPoint()) == null) {
                    return;
                }
                if (move instanceof PropertyB) {
                    drawBlackStone(p.x, p.y);
                    drawMoveNumber(p, moveNumber, true);
                } else if (move instanceof PropertyW) {
                    drawWhiteStone(p.x, p.y);
                    drawMoveNumber(p, moveNumber, false);
                }
                // Moves that are neither black nor white draw nothing but still use up a number.
                moveNumber++;
            }
        }
    }

    @Override
    public final void onGobanModelEventChanged(GobanModelEvent gme) {
        redraw();
    }

    @Override
    public final void onCandidatesChanged(List<AbstractPropertyMove> moves) {
        this.moves = moves;
        redraw();
    }

    private void drawMoveNumber(Point p, int moveNumber, boolean black) {
        // The font is half a cell high. The number is centred with the measured text width and a
        // CENTER baseline.
        double fontSize = getCalc().getCellWidth() * 0.50;
        Font font = Font.font("SansSerif", FontWeight.NORMAL, fontSize);
        getGraphics().save();
        getGraphics().setFont(font);
        getGraphics().setTextBaseline(VPos.CENTER);
        double x = pixelX(p), y = pixelY(p);
        String num = String.valueOf(moveNumber);
        Text t = new Text(num);
        t.setFont(font);
        double textWidth = t.getLayoutBounds().getWidth();
        getGraphics().setFill(black ? Color.WHITE : Color.BLACK);
        getGraphics().fillText(num, x - textWidth / 2.0, y);
        getGraphics().restore();
    }
}
