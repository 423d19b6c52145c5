package net.calvavio.fujigoban2.drawer;

import javafx.beans.value.ChangeListener;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.transform.Affine;

import net.calvavio.fujigoban2.Goban;
import net.calvavio.sgf.Point;

/**
 * Base class of drawers that contain and update a canvas. Every CanvasDrawer has a Goban calculator and a context for
 * drawing.
 */
public abstract class CanvasDrawer {

	private final Canvas canvas;
	private final GraphicsContext graphics;
	private final Goban calc;

	/**
	 * Each drawer owns one canvas and draws only through its graphics context.
	 */
	CanvasDrawer(final Goban calc) {
		this.calc = calc;
		this.canvas = new Canvas();

		// redraw when the canvas is resized
		final ChangeListener<? super Number> resizeListener = (observable, oldValue, newValue) -> {
			// Sizes of 1 pixel or less are skipped, so nothing is drawn while the canvas is
			// collapsed during layout.
			if (newValue.doubleValue() > 1) {
				redraw();
			}
		};

		this.canvas.widthProperty().addListener(resizeListener);
		this.canvas.heightProperty().addListener(resizeListener);

		graphics = canvas.getGraphicsContext2D();
	}

	/**
	 * Returns the pixel x position corresponding to column of p.
	 *
	 * @param p Point to be converted
	 * @return the pixel x position corresponding to column of p
	 */
	protected final double pixelX(final Point p) {
		// Converts the board column to the pixel x of its grid line through the Goban calculator.
		return calc.columnToX(p.x);
	}

	/**
	 * Returns the pixel y position corresponding to row of p.
	 *
	 * @param p Point to be converted
	 * @return the pixel y position corresponding to row of p
	 */
	protected final double pixelY(final Point p) {
		return calc.rowToY(p.y);
	}

	protected final Goban getCalc() {
		return this.calc;
	}

	public final Canvas getCanvas() {
		return this.canvas;
	}

	protected final GraphicsContext getGraphics() {
		return this.graphics;
	}

	private void applyTransform(final Affine xform) {
		graphics.setTransform(xform);
	}

	public final void clear() {
		// Clears the whole canvas at its current size before each repaint.
		graphics.clearRect(0, 0, getCanvas().getWidth(), getCanvas().getHeight());
	}

	public abstract void redraw();
}
