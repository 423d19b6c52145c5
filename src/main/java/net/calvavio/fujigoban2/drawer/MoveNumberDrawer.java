/*
 * Draws move numbers as text over the board stones. A model event passes the game's move numbers
 * to a lazily created strategy, keeps the subset the strategy reports as visible, stores the board
 * state, and repaints. The repaint writes each visible number in a colour that contrasts with
 * whatever occupies its point. Subclasses can change the strategy, the font and a pre-draw hook. A
 * view-setting listener repaints when number display is toggled.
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
import net.calvavio.board.GobanState;
import net.calvavio.board.State;
import net.calvavio.fujigoban2.Goban;
import net.calvavio.fujigoban2.ViewSettings;
import net.calvavio.movenumber.MoveNumber;
import net.calvavio.movenumber.MoveNumberAllStrategy;
import net.calvavio.movenumber.MoveNumberStrategy;
import net.calvavio.sgf.Point;

public class MoveNumberDrawer extends CanvasDrawer implements GobanModelEventListener {

    private List<MoveNumber> moveNumbers;
    private MoveNumberStrategy strategy;
    private GobanState state;

    public MoveNumberDrawer(Goban calc) {
        super(calc);
        // Repainting on toggle matters because redraw checks the setting and leaves the layer
        // blank while numbers are hidden.
        ViewSettings.getInstance().moveNumberShowingProperty().addListener((observable, oldValue, newValue) -> redraw());
    }

    @Override
    public void onGobanModelEventChanged(GobanModelEvent gme) {
        // The first event creates the strategy through getStrategy. The visible list must be read
        // after setMoveNumbers so that it reflects this event's numbers.
        getStrategy().setMoveNumbers(gme.getMoveNumbers());
        this.moveNumbers = getStrategy().getVisibleNumbers();
        this.state = gme.getGobanState();
        redraw();
    }

    @Override
    public final void redraw() {
        clear();
        String text;
        Color color;
        if (moveNumbers != null
                && getStrategy() != null
                && state != null
                && ViewSettings.getInstance().isMoveNumberShowing()) {
            double width = getCalc().getCellWidth();
            MoveNumber moveNumber;
            Point point;
            for (MoveNumber number : moveNumbers) {
                // Numbers without a board point are skipped.
                if ((point = (moveNumber = number).getPoint()) != null) {
                    color = labelColor(point, moveNumber.getColor());
                    text = String.valueOf(moveNumber.getNumber());
                    beforeDraw(point, moveNumber.getColor());
                    Font font = Font.font(fontFamily(), fontWeight(), fontSize(text, width));
                    drawText(point, text, color, font);
                }
            }
        }
    }

    /**
     * Chooses text colour from the player and the current board contents. A black move whose stone
     * is still present gets white text, but gets black text if the point is now empty. Any other
     * player colour gets the reverse.
     */
    protected Color labelColor(Point point, net.calvavio.sgf.property.value.Color player) {
        if (player == net.calvavio.sgf.property.value.Color.BLACK) {
            if (state.getStateAt(point) == State.EMPTY) {
                return Color.BLACK;
            } else {
                return Color.WHITE;
            }
        } else {
            if (state.getStateAt(point) == State.EMPTY) {
                return Color.WHITE;
            } else {
                return Color.BLACK;
            }
        }
    }

    private void drawText(Point p, String label, Color color, Font font) {
        Text t;
        (t = new Text(label)).setFont(font);
        getGraphics().save();
        getGraphics().setFont(font);
        getGraphics().setFill(color);
        double x, y, textWidth;
        x = pixelX(p);
        y = pixelY(p) - 0.5;
        // The Text node is used only to measure the rendered width, so the label can be centred
        // horizontally. The CENTER baseline centres it vertically, 0.5 px above the point's
        // centre.
        textWidth = t.getLayoutBounds().getWidth();
        getGraphics().setTextBaseline(VPos.CENTER);
        getGraphics().fillText(label, x - textWidth / 2.0, y);
        getGraphics().restore();
    }

    protected String fontFamily() {
        return "Serif";
    }

    protected FontWeight fontWeight() {
        return FontWeight.NORMAL;
    }

    /**
     * One- and two-digit numbers use half the cell width, and longer numbers use 0.45. On a 30 px
     * cell, "99" is 15 px and "100" is 13.5 px.
     */
    protected double fontSize(String text, double width) {
        return text.length() < 3 ? width * 0.5 : width * 0.45;
    }

    /**
     * Hook called just before each number is drawn. It does nothing here.
     */
    protected void beforeDraw(Point p, net.calvavio.sgf.property.value.Color color) {

    }

    private void clearNumbers() {
        this.moveNumbers = null;
    }

    /**
     * The strategy is created on first request and kept. Subclasses pick the kind by overriding
     * createStrategy.
     */
    public final MoveNumberStrategy getStrategy() {
        if (this.strategy == null) {
            this.strategy = createStrategy();
        }
        return strategy;
    }

    protected MoveNumberStrategy createStrategy() {
        return new MoveNumberAllStrategy();
    }

}
