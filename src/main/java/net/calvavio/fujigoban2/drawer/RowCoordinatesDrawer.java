/*
 * Draws the row coordinate labels as numbers on their own canvas, vertically centred on each row
 * and set against the left or right edge depending on the alignment held by the base class.
 */
package net.calvavio.fujigoban2.drawer;

import javafx.geometry.Pos;
import javafx.geometry.VPos;

import net.calvavio.fujigoban2.AbstractGobanController;

public final class RowCoordinatesDrawer extends CoordinatesDrawer implements GobanDrawer {

    public static final double PADDING = 2.0d;

    public RowCoordinatesDrawer(AbstractGobanController ctrl, Pos position) {
        super(ctrl, position);
    }

    @Override
    final boolean isLetterMode() {
        return false;
    }

    @Override
    final void drawLabel(int row, String label, double textWidth) {
        double y = getCalc().rowToY(row), x;
        getGraphics().setTextBaseline(VPos.CENTER);
        // Right alignment right-justifies the text 2 px inside the canvas edge, for example x = 16
        // for a 12 px label on a 30 px canvas. Any other alignment starts the text 2 px from the
        // left.
        if (getAlignment() == Pos.CENTER_RIGHT) {
            x = getCanvas().getWidth() - textWidth - PADDING;
        } else {
            x = PADDING;
        }
        getGraphics().fillText(label, x, y);
    }
}
