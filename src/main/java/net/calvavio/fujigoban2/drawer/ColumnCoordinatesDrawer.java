/*
 * Draws the column coordinate labels on their own canvas, centring each label on its column and
 * placing the row of labels at the top or bottom edge depending on the alignment held by the base
 * class.
 */
package net.calvavio.fujigoban2.drawer;

import javafx.geometry.Pos;
import javafx.geometry.VPos;

import net.calvavio.fujigoban2.AbstractGobanController;

public final class ColumnCoordinatesDrawer extends CoordinatesDrawer implements GobanDrawer {

    public static final double PADDING = 2.0d;

    public ColumnCoordinatesDrawer(AbstractGobanController ctrl, Pos position) {
        super(ctrl, position);
    }

    @Override
    final boolean isLetterMode() {
        return true;
    }

    @Override
    final void drawLabel(int column, String label, double textWidth) {
        double x = getCalc().columnToX(column);
        double y;
        // Bottom alignment puts the text baseline 2 px above the canvas bottom, so on a 20 px
        // canvas y = 18. Any other alignment hangs the text 2 px below the top. Subtracting half
        // the measured width centres the label on the column's x.
        if (getAlignment() == Pos.BOTTOM_CENTER) {
            getGraphics().setTextBaseline(VPos.BOTTOM);
            y = getCanvas().getHeight() - PADDING;
        } else {
            getGraphics().setTextBaseline(VPos.TOP);
            y = PADDING;
        }
        getGraphics().fillText(label, x - textWidth / 2.0d, y);
    }
}
