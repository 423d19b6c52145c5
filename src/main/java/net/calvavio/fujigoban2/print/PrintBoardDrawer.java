/*
 * Redraws the print board by clearing the canvas and then drawing only grid lines and star points.
 */
package net.calvavio.fujigoban2.print;

import net.calvavio.fujigoban2.Goban;
import net.calvavio.fujigoban2.drawer.GridDrawer;

public final class PrintBoardDrawer extends GridDrawer {
	public PrintBoardDrawer(Goban context) {
		super(context);
	}

	@Override
	public final void redraw() {
		clear();
		drawGridLines();
		drawStarPoints();
	}
}
