/*
 * Paints the board's stones on a canvas layer from the latest board state. A model event stores
 * the state and repaints. The repaint scans every intersection, drawing black and white stones
 * with radial gradients and a small red square for dame. When move numbers are hidden it also
 * marks the last move. Subclasses reuse the stone and bounds methods to paint stones of their own.
 */
package net.calvavio.fujigoban2.drawer;

import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.Paint;
import javafx.scene.paint.RadialGradient;
import javafx.scene.paint.Stop;

import net.calvavio.board.GobanModelEvent;
import net.calvavio.board.GobanModelEventListener;
import net.calvavio.board.GobanState;
import net.calvavio.board.State;
import net.calvavio.fujigoban2.Goban;
import net.calvavio.fujigoban2.ViewSettings;
import net.calvavio.sgf.Point;
import net.calvavio.sgf.property.value.Rectangle;

public class StoneDrawer extends CanvasDrawer implements GobanModelEventListener {

    public final static int STONE_SPACE = 1;
    private GobanState state;
    /**
     * Proportional radial gradients centred near the top middle of the stone's bounding box give a
     * lit look that scales with any stone size. With NO_CYCLE, the colour of the last stop fills
     * the area beyond it.
     */
    private final Paint blackFill
            = new RadialGradient(0, 0, 0.5, 0.1, 1,
            true, CycleMethod.NO_CYCLE,
            new Stop(0.0, Color.rgb(75, 75, 90)),
            new Stop(0.2, Color.rgb(25, 25, 35)),
            new Stop(1.0, Color.BLACK));

    private final Paint whiteFill
            = new RadialGradient(0, 0, 0.5, 0.1, 1,
            true, CycleMethod.NO_CYCLE,
            new Stop(0.0, Color.WHITE),
            new Stop(0.65, Color.web("#dad9d9")),
            new Stop(0.8, Color.web("#cac9c9")));

    public StoneDrawer(Goban calc) {
        super(calc);
    }

    @Override
    public void onGobanModelEventChanged(GobanModelEvent gme) {
        this.state = gme.getGobanState();
        redraw();
    }

    @Override
    public void redraw() {
        // Until the first event there is no state, so the canvas is not even cleared.
        if (state == null) {
            return;
        }
        clear();
        State s;
        int x, y, size;
        size = state.getSize();
        for (x = 1; x <= size; ++x) {
            for (y = 1; y <= size; ++y) {
                // Coordinates run from 1 to the board size on both axes. Dead stones are painted
                // like live ones, and any state not listed here (such as empty) leaves the
                // intersection blank.
                switch (s = state.getState(x, y)) {
                    case BLACK:
                    case DEAD_BLACK:
                        drawBlackStone(x, y);
                        break;
                    case WHITE:
                    case DEAD_WHITE:
                        drawWhiteStone(x, y);
                        break;
                    case DAME:
                        drawDame(x, y);
                        break;
                }
            }
        }
        // The last move is marked only while move numbers are hidden
        Point p = state.getLastMove();
        if (!ViewSettings.getInstance().isMoveNumberShowing() && p != null) {
            drawActiveMarker(p);
        }
    }

    /**
     * Fills a magenta square 0.3 of a cell wide at 80% opacity, centred on the move's grid
     * intersection.
     */
    protected void drawActiveMarker(Point p) {
        double width, x, y;
        width = getCalc().getCellWidth();
        width *= 0.3;
        x = getCalc().columnToX(p.x) - width * 0.5;
        y = getCalc().rowToY(p.y) - width * 0.5;
        getGraphics().save();
        getGraphics().setFill(Color.MAGENTA);
        getGraphics().setGlobalAlpha(0.8);
        getGraphics().fillRect(x, y, width, width);
        getGraphics().restore();
    }

    /**
     * A red square a fifth of a cell wide, centred on the point and shifted half a pixel.
     */
    private void drawDame(int ix, int iy) {
        Point p = Point.of(ix, iy);
        double w = getCalc().getCellWidth() * 0.2;
        double x = pixelX(p) - w / 2.0 + 0.5, y = pixelY(p) - w / 2.0 + 0.5;
        getGraphics().save();
        getGraphics().setFill(Color.RED);
        getGraphics().fillRect(x, y, w, w);
        getGraphics().restore();
    }

    protected void drawBlackStone(int x, int y) {
        Rectangle r = stoneBounds(x, y);
        getGraphics().save();
        getGraphics().setFill(blackFill);
        getGraphics().fillOval(r.x, r.y, r.width, r.height);
        getGraphics().restore();
    }

    protected void drawWhiteStone(int x, int y) {
        Rectangle r = stoneBounds(x, y);
        getGraphics().save();
        getGraphics().setFill(whiteFill);
        getGraphics().fillOval(r.x, r.y, r.width, r.height);
        getGraphics().restore();
    }

    /**
     * The stone is a square 2 px narrower than the cell, inset 1 px from its left edge, and
     * vertically centred within the cell height. For a cell at (100, 200) sized 30 by 30, this
     * gives x 101, y 201 and size 28.
     */
    protected final Rectangle stoneBounds(int ix, int iy) {
        final Rectangle cellBounds = getCalc().getCellBounds(ix, iy);
        final int x = cellBounds.x + 1;
        final int w = cellBounds.width - 2;
        final int y = (int) Math.round(cellBounds.y + ((getCalc().getCellHeight() - w) * 0.5));

        return new Rectangle(x, y, w, w);
    }

}
