/*
 * Paints the board background, grid lines and star points onto its own canvas, taking every
 * position from the Goban calculator. redraw clears the canvas, fills the board bounds with the
 * configured color, then draws the lines and star points in that order so they sit on top of the
 * fill. Line and dot coordinates are shifted by half a pixel to land on pixel centers.
 */
package net.calvavio.fujigoban2.drawer;

import javafx.scene.paint.Color;

import net.calvavio.board.StarPoints;
import net.calvavio.fujigoban2.Goban;
import net.calvavio.fujigoban2.Settings;
import net.calvavio.sgf.property.value.Rectangle;

/**
 * Draws the background and lines of the go board.
 */
public class GridDrawer extends CanvasDrawer {

	/**
	 * The star radius is the total grid width divided by this: with cells 30 pixels wide on a
	 * 19-line board, 570 / 175 gives about 3.26 pixels.
	 */
	private static final int STAR_SIZE_DIVISOR = 175;
	/**
	 * Floor that keeps star points visible on very small boards.
	 */
	private static final double MIN_STAR_RADIUS = 1;

	public GridDrawer(final Goban calc) {
		super(calc);
	}

	@Override
	public void redraw() {
		clear();
		final Rectangle rectangle = getCalc().getBounds();

		// save and restore keep the board fill from carrying over to the later drawing calls.
		getGraphics().save();

		getGraphics().setFill(Settings.getBoardColor());

		// fills half a pixel beyond the bounds
		getGraphics().fillRect(rectangle.x, rectangle.y, rectangle.width + 0.5, rectangle.height + 0.5);


		getGraphics().restore();
		drawGridLines();
		drawStarPoints();

	}

	private void drawBackground() {
		final Rectangle r = getCalc().getBounds();

		getGraphics().save();

		getGraphics().setFill(Settings.getBoardColor());

		// fills half a pixel beyond the bounds
		getGraphics().fillRect(r.x, r.y, r.width + 0.5, r.height + 0.5);

		getGraphics().restore();
	}

	protected final void drawGridLines() {
		// cell boundary lines
		getGraphics().save();

		getGraphics().setStroke(Color.BLACK);
		getGraphics().setLineWidth(Settings.getBoardLineThickness());

		// Vertical lines run only from the first to the last row, not across the whole bounds, so
		// the board margin stays clear.
		final double top = getCalc().rowToY(1);
		final double bottom = getCalc().rowToY(getCalc().getBoardSize());
		double x1;
		double y1;
		double x2 = 0.0D;
		double y2 = 0.0D;

		for (int i = 1; i <= getCalc().getBoardSize(); i++) {
			// Each vertical line sits on a column's pixel position plus half a pixel, giving a
			// sharp one-pixel stroke.
			x1 = x2 = getCalc().columnToX(i) + 0.5;
			y1 = top + 0.5;
			y2 = bottom + 0.5;
			getGraphics().strokeLine(x1, y1, x2, y2);
		}

		// go horizontally instead
		final double left = getCalc().columnToX(1);
		final double right = getCalc().columnToX(getCalc().getBoardSize());

		for (int i = 1; i <= getCalc().getBoardSize(); i++) {
			// Horizontal lines repeat the same scheme by row, spanning from the first to the last
			// column.
			y1 = y2 = getCalc().rowToY(i) + 0.5;
			x1 = left + 0.5;
			x2 = right + 0.5;

			getGraphics().strokeLine(x1, y1, x2, y2);
		}

		getGraphics().restore();
	}

	protected final void drawStarPoints() {

		final double R = computeStarRadius();
		// fillOval takes a top-left corner and diameter, so R is subtracted from the
		// intersection's position to center the dot.
		final double D = 2 * R;

		final int n = getCalc().getBoardSize();

		final StarPoints sp = StarPoints.getInstance();

		for (int i = 1; i <= n; i++) {
			for (int j = 1; j <= n; j++) {
				// StarPoints decides which intersections are marked for a board of size n.
				if (sp.isStarPoint(n, i, j)) {
					final double x = getCalc().columnToX(i) - R + 0.5;
					final double y = getCalc().rowToY(j) - R + 0.5;

					getGraphics().fillOval(x, y, D, D);
				}
			}
		}
	}

	private double computeStarRadius() {
		final double width = getCalc().getCellWidth() * getCalc().getBoardSize();
		return Math.max(MIN_STAR_RADIUS, width / STAR_SIZE_DIVISOR);
	}
}
