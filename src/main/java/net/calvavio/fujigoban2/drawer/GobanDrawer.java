/*
 * Contract shared by the board's canvas layers: each exposes its canvas, repaints on request and
 * accepts coordinate style, font and colour settings.
 */
package net.calvavio.fujigoban2.drawer;

import javafx.scene.canvas.Canvas;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

import net.calvavio.coordinates.CoordinatesStyle;

public interface GobanDrawer {

    void redraw();

    Canvas getCanvas();

    void setStyle(CoordinatesStyle style);

    void setFonts(Font font1, Font font2);

    void setColor(Color color);
}
