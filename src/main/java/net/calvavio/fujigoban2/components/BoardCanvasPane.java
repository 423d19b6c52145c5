/*
 * Hosts the drawer's canvas in a pane and keeps the canvas sized to the pane. Listeners on the
 * pane's width and height copy each new value onto the canvas. Values at or below 0.1 are ignored,
 * so when the pane collapses to 0 the canvas keeps its last size.
 */
package net.calvavio.fujigoban2.components;

import javafx.scene.canvas.Canvas;
import javafx.scene.layout.Pane;

import net.calvavio.fujigoban2.drawer.GobanDrawer;

public final class BoardCanvasPane extends Pane {

	private static final double MIN_CANVAS_SIZE = 0.1; // canvasのサイズは0以上でなければならない

	private final GobanDrawer drawer;

	public BoardCanvasPane(GobanDrawer drawer) {
		this.drawer = drawer;

		Canvas canvas = this.drawer.getCanvas();
		getChildren().add(canvas);
		widthProperty().addListener((observable, oldValue, newValue) -> {
			double newWidth = (double) newValue;
			// A skipped value leaves the canvas at its previous width rather than shrinking it.
			if (newWidth > MIN_CANVAS_SIZE) {
				canvas.setWidth(newWidth);
			}			
		});
		heightProperty().addListener((observable, oldValue, newValue) -> {
			double newHeight = (double) newValue;
			if (newHeight > MIN_CANVAS_SIZE) {
				canvas.setHeight(newHeight);
			}			
		});
	}

	private void addCanvas() {
		Canvas canvas = drawer.getCanvas();
		getChildren().add(canvas);
		widthProperty().addListener((observable, oldValue, newValue) -> {
			double newWidth = (double) newValue;
			if (newWidth > MIN_CANVAS_SIZE) {
				canvas.setWidth(newWidth);
			}			
		});
		heightProperty().addListener((observable, oldValue, newValue) -> {
			double newHeight = (double) newValue;
			if (newHeight > MIN_CANVAS_SIZE) {
				canvas.setHeight(newHeight);
			}			
		});
	}

	public final GobanDrawer getDrawer() {
		return drawer;
	}
}
