/*
 * Paints the SGF board markup (lines, arrows, labels, marks and shaded cells) on a transparent
 * canvas layer. A model event stores the markup set and triggers a repaint. The repaint clears the
 * canvas and lets each markup call back into the editor methods here. Each of these methods
 * converts board points to pixels through the board calculator and draws one shape. Every drawing
 * method wraps its work in save and restore, so colours, widths and alpha never leak from one
 * markup into the next.
 */
package net.calvavio.fujigoban2.drawer;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javafx.geometry.VPos;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

import net.calvavio.board.GobanModelEvent;
import net.calvavio.board.GobanModelEventListener;
import net.calvavio.fujigoban2.Goban;
import net.calvavio.sgf.BoardMarkupEditor;
import net.calvavio.sgf.Point;
import net.calvavio.sgf.property.PointMarkup;
import net.calvavio.sgf.property.value.Rectangle;

public class MarkupDrawer extends CanvasDrawer implements GobanModelEventListener, BoardMarkupEditor {
    private static final double DEFAULT_RADIUS = 25.0;
    // Arrow head angle: 25 degrees in radians
    private static final double SIN_ANGLE = Math.sin(0.4363323129985824);
    private static final double COS_ANGLE = Math.cos(0.4363323129985824);
    private static final Color LINE_COLOR = Color.BLUE;
    private static final double LINE_WIDTH = 3.0;

    /**
     * Red is used for the outlined marks (circle outline, cross, square and three-point polygon).
     */
    private final Color MARK_COLOR = Color.RED;

    private double scale;
    private Set<PointMarkup> markups;
    private Set<PointMarkup> pendingMarkups;

    public MarkupDrawer(Goban calc) {
        super(calc);
    }

    @Override
    public void onGobanModelEventChanged(GobanModelEvent gme) {
        markups = gme.getMarkups();
        pendingMarkups = markups;
        redraw();
    }

    private void clearMarkups() {
        if (markups != null) {
            markups = null;
        }
        if (pendingMarkups != null) {
            pendingMarkups = null;
        }
    }

    @Override
    public final void redraw() {
        clear();
        if (markups == null) {
            return;
        }
        // Double dispatch: each markup picks the matching add method of this editor, which draws
        // it immediately.
        markups.forEach(markup -> markup.draw(this));
    }

    @Override
    public final void addLine(Point start, Point end) {
        getGraphics().save();
        addArrow(start, end);

        getGraphics().setStroke(LINE_COLOR);
        getGraphics().setLineWidth(LINE_WIDTH);

        double x1, x2, x3, x4, y1, y2, y3, y4, aSize, sinB, cosB;
        x1 = pixelX(start);
        y1 = pixelY(start);
        x2 = pixelX(end);
        y2 = pixelY(end);

        // Each head stroke is 0.6 of a cell long, for example 18 px when cells are 30 px wide.
        aSize = getCalc().getCellWidth() * 0.6;

        // sinB and cosB give the unit direction pointing from the end point back toward the start
        // point.
        final double lineLength = Math.sqrt(Math.pow(x1 - x2, 2.0) + Math.pow(y1 - y2, 2.0));
        sinB = (y1 - y2) / lineLength;
        cosB = (x1 - x2) / lineLength;

        // (x3, y3) is that back direction rotated by +25 degrees using the angle-sum identities,
        // and (x4, y4) further down is it rotated by −25 degrees. Example: for a horizontal
        // left-to-right line with aSize 18, cosB = −1 and sinB = 0, so the wings land at about (x2
        // − 16.3, y2 − 7.6) and (x2 − 16.3, y2 + 7.6).
        x3 = COS_ANGLE * cosB - SIN_ANGLE * sinB;
        x3 *= aSize;
        x3 = x2 + x3;
        y3 = SIN_ANGLE * cosB + COS_ANGLE * sinB;
        y3 *= aSize;
        y3 = y2 + y3;
        x4 = cosB * COS_ANGLE + sinB * SIN_ANGLE;
        x4 *= aSize;
        x4 = x2 + x4;
        y4 = sinB * COS_ANGLE - cosB * SIN_ANGLE;
        y4 *= aSize;
        y4 = y2 + y4;

        getGraphics().strokeLine(x2, y2, x3, y3);
        getGraphics().strokeLine(x2, y2, x4, y4);
        getGraphics().restore();
    }

    @Override
    public final void addWhiteStone(Point p) {
        getGraphics().save();
        getGraphics().setStroke(MARK_COLOR);
        getGraphics().setLineWidth(LINE_WIDTH);
        double w = getCalc().getCellWidth() / 2.0;
        double x = pixelX(p) - w / 2.0, y = pixelY(p) - w / 2.0;
        getGraphics().strokeOval(x, y, w, w);
        getGraphics().restore();
    }

    @Override
    public final void addBlackStone(Point p) {
        getGraphics().save();
        getGraphics().setStroke(Color.LIGHTGRAY);
        getGraphics().setGlobalAlpha(0.25);
        Rectangle r = getCalc().getCellBounds(p);
        getGraphics().fillRect(r.x, r.y, r.width, r.height);
        getGraphics().restore();
    }

    @Override
    public final void clearMarkup() {

    }

    @Override
    public final void addLabelText(Point p, String label) {
        // Labels longer than one character use a smaller font, for example 12 px rather than 15 px
        // on a 30 px cell.
        double fontRatio = label.length() > 1 ? 0.4 : 0.5;
        double fontSize = getCalc().getCellWidth() * fontRatio;
        Font font = Font.font("Serif", FontWeight.BOLD, fontSize);
        getGraphics().save();
        getGraphics().setFill(Color.rgb(255, 255, 255, 0.7));
        double x = pixelX(p), y = pixelY(p);
        Text t = new Text(label);
        t.setFont(font);
        double textWidth = t.getLayoutBounds().getWidth();
        double textHeight = t.getLayoutBounds().getHeight();
        // The white backing uses the larger of text width and height, so a narrow single character
        // still gets a box at least as wide as it is tall, plus 2 px on each side.
        double markWidth = Math.max(textWidth, textHeight);
        getGraphics().fillRoundRect(x - markWidth / 2.0 - 2.0, y - textHeight / 2.0, markWidth + 4.0, textHeight, 10, 10);
        getGraphics().setTextBaseline(VPos.CENTER);
        getGraphics().setFont(font);
        getGraphics().setFill(Color.BLUE);
        // With a CENTER baseline and half the measured width subtracted, the text is centred on
        // the point in both directions.
        getGraphics().fillText(label, x - textWidth / 2.0, y);
        getGraphics().restore();
    }

    @Override
    public final void addArrow(Point start, Point end) {
        getGraphics().save();
        getGraphics().setStroke(LINE_COLOR);
        getGraphics().setLineWidth(LINE_WIDTH);
        getGraphics().strokeLine(pixelX(start), pixelY(start), pixelX(end), pixelY(end));
        getGraphics().restore();
    }

    @Override
    public final void addEmptyMark(Point p) {
        drawCross(p, MARK_COLOR);
    }

    /**
     * Draws two diagonals of a square whose half-side is a quarter cell. Each end is pulled in by
     * 1 px, so on a 40 px cell the first stroke runs from (cx−9, cy−9) to (cx+9, cy+9).
     */
    private void drawCross(Point p, Color color) {
        getGraphics().save();
        getGraphics().setStroke(color);
        getGraphics().setLineWidth(LINE_WIDTH);
        double w = getCalc().getCellWidth() * 0.25;
        double cx = pixelX(p), cy = pixelY(p);
        double x1 = cx - w, y1 = cy - w, x2 = cx + w, y2 = cy + w;
        getGraphics().strokeLine(x1 + 1, y1 + 1, x2 - 1, y2 - 1);
        x1 = cx + w;
        y1 = cy - w;
        x2 = cx - w;
        y2 = cy + w;
        getGraphics().strokeLine(x1 - 1, y1 + 1, x2 + 1, y2 - 1);
        getGraphics().restore();
    }

    @Override
    public final void addTriangle(Point p) {
        getGraphics().save();
        getGraphics().setStroke(MARK_COLOR);
        getGraphics().setLineWidth(LINE_WIDTH);
        // Strokes a red square outline 0.45 of a cell wide, centred on the point. The code is
        // identical to addSquare.
        double w = getCalc().getCellWidth() * 0.45;
        double x = pixelX(p) - w / 2.0, y = pixelY(p) - w / 2.0;
        getGraphics().strokeRect(x, y, w, w);
        getGraphics().restore();
    }

    @Override
    public final void addSquare(Point p) {
        getGraphics().save();
        getGraphics().setStroke(MARK_COLOR);
        getGraphics().setLineWidth(LINE_WIDTH);
        double w = getCalc().getCellWidth() * 0.45;
        double x = pixelX(p) - w / 2.0, y = pixelY(p) - w / 2.0;
        getGraphics().strokeRect(x, y, w, w);
        getGraphics().restore();
    }

    @Override
    public final void addCircle(Point p) {
        getGraphics().save();
        getGraphics().setStroke(MARK_COLOR);
        getGraphics().setLineWidth(LINE_WIDTH);
        // Strokes a red three-point polygon on a circle of radius 0.3 cell: one vertex straight
        // above the centre and two vertices below it at ±w·√3/2 horizontally and w/2 lower.
        double w = getCalc().getCellWidth() * 0.3;
        double x1 = pixelX(p), y1 = pixelY(p) - w;
        double x2 = pixelX(p) - w * Math.sqrt(3.0) / 2.0, y2 = pixelY(p) + w / 2.0;
        double x3 = pixelX(p) + w * Math.sqrt(3.0) / 2.0, y3 = pixelY(p) + w / 2.0;
        double x[] = {x1, x2, x3};
        double y[] = {y1, y2, y3};
        getGraphics().strokePolygon(x, y, 3);
        getGraphics().restore();
    }

    @Override
    public final void addCross(Point p) {
        fillSquare(p, Color.BLACK);
    }

    @Override
    public final void addSelectedMark(Point p) {
        fillSquare(p, Color.WHITE);
    }

    /**
     * Fills a solid square 0.3 of a cell wide, centred on the point. The cross mark uses black and
     * the selected mark uses white.
     */
    private void fillSquare(Point p, Color color) {
        getGraphics().save();
        getGraphics().setFill(color);
        double w = getCalc().getCellWidth() * 0.3;
        double x = pixelX(p) - w / 2.0, y = pixelY(p) - w / 2.0;
        getGraphics().fillRect(x, y, w, w);
        getGraphics().restore();
    }

    /**
     * Returns a new set holding the union of every markup's points, so a point shared by several
     * markups appears once. With no markups it returns the immutable empty set.
     */
    public final Set<Point> getMarkedPoints() {
        if (markups != null && !markups.isEmpty()) {
            Set<Point> points = new HashSet<>();
            markups.forEach(markup -> points.addAll(markup.getPoints()));
            return points;
        } else {
            return Collections.emptySet();
        }
    }
}
