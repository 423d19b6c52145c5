/*
 * Draws stones for the print board as flat discs inset from their stone bounds, and draws no
 * active-move marker. Black stones are filled black; white stones get a black outline under a
 * white fill.
 */
package net.calvavio.fujigoban2.print;

import javafx.scene.paint.Color;

import net.calvavio.fujigoban2.Goban;
import net.calvavio.fujigoban2.drawer.StoneDrawer;
import net.calvavio.sgf.Point;
import net.calvavio.sgf.property.value.Rectangle;

public final class InsetStoneDrawer extends StoneDrawer {

	public InsetStoneDrawer(Goban context) {
		super(context);
	}

	private static final double BORDER_RATIO = 0.015;
	
	@Override
	protected final void drawActiveMarker(Point p) {
		// do nothing
	}

	@Override
	protected final void drawBlackStone(int x, int y) {
		Rectangle r = stoneBounds(x, y); 

		getGraphics().save();
		getGraphics().setFill(Color.BLACK);	
		// Inset per side. For example, a 40-pixel stone gives b = 0.6, so the disc is 38.8 wide
		// and starts 0.6 in from the bounds.
		double b = r.width*BORDER_RATIO;
		getGraphics().fillOval(r.x + b, r.y + b, r.width - b*2, r.height - b*2);
		getGraphics().restore();
	}

	@Override
	protected final void drawWhiteStone(int x, int y) {
		Rectangle r = stoneBounds(x, y);
		
		getGraphics().save();
		getGraphics().setStroke(Color.BLACK);
		double b = r.width*BORDER_RATIO;
		getGraphics().strokeOval(r.x + b, r.y + b, r.width - b*2, r.height - b*2);
		getGraphics().setFill(Color.WHITE);
		// The fill is drawn after the stroke, over the same oval, so it covers the inner half of
		// the outline.
		getGraphics().fillOval(r.x + b, r.y + b, r.width - b*2, r.height - b*2);
		getGraphics().restore();
	}
}
