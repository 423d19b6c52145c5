/*
 * Draws move numbers on the print board in a normal-weight SansSerif font, numbering moves with
 * MoveNumberAllForPrintStrategy. At each labelled point, beforeDraw paints a full stone sized by
 * stoneRect rather than by the stone drawer's inset: solid black, or white with a black outline.
 * Labels are white on black stones and black otherwise.
 */
package net.calvavio.fujigoban2.print;

import javafx.scene.paint.Color;
import javafx.scene.text.FontWeight;

import net.calvavio.fujigoban2.Goban;
import net.calvavio.movenumber.MoveNumberAllForPrintStrategy;
import net.calvavio.movenumber.MoveNumberStrategy;
import net.calvavio.sgf.Point;
import net.calvavio.sgf.property.value.Rectangle;

public final class PrintMoveNumberDrawer extends net.calvavio.fujigoban2.drawer.MoveNumberDrawer {
	
	public PrintMoveNumberDrawer(Goban context) {
		super(context);
	}

	@Override
	protected final MoveNumberStrategy createStrategy() {
		return new MoveNumberAllForPrintStrategy();
	}

	@Override
	protected final String fontFamily() {
		return "SansSerif";
	}

	@Override
	protected final FontWeight fontWeight() {
		return FontWeight.NORMAL;
	}
	
	@Override
	protected final double fontSize(String mv, double stoneSize) {
		// Labels of up to two characters use half the stone size. Longer ones drop to 0.45; for
		// example, "123" on a 40-pixel stone gets 18 instead of 20.
		final int MAX_CHARS = 2;
		
		if (mv.length() < MAX_CHARS + 1)
			return stoneSize * 0.5;
		else
			return stoneSize*0.45;
	}

	@Override
	protected final Color labelColor(Point point, net.calvavio.sgf.property.value.Color color) {
		Color c;
		
		// Any color other than BLACK, including null, gets a black label.
		if (color == net.calvavio.sgf.property.value.Color.BLACK)
			c = Color.WHITE;
		else 
			c = Color.BLACK;
		return c;
	}

	@Override
	protected final void beforeDraw(Point P, net.calvavio.sgf.property.value.Color color) {
		// Any color other than BLACK is drawn as a white stone.
		if (color == net.calvavio.sgf.property.value.Color.BLACK)
			drawBlackStone(P.x, P.y);
		else
			drawWhiteStone(P.x, P.y);
	}
	private void drawBlackStone(int x, int y) {
		Rectangle r = stoneRect(x, y); 
		
		getGraphics().save();
		getGraphics().setFill(Color.BLACK);	
		getGraphics().fillOval(r.x, r.y, r.width, r.height);
		getGraphics().restore();
	}
	private void drawWhiteStone(int x, int y) {
		Rectangle r = stoneRect(x, y);
		
		getGraphics().save();
		getGraphics().setStroke(Color.BLACK);
		getGraphics().strokeOval(r.x, r.y, r.width, r.height);
		getGraphics().setFill(Color.WHITE);
		getGraphics().fillOval(r.x, r.y, r.width, r.height);
		getGraphics().restore();
	}

	/*
	 * Stone bounds: the cell inset by one pixel, centred vertically
	 */
	private Rectangle stoneRect(int x, int y) {
		Rectangle cell = getCalc().getCellBounds(x, y);

		int dx = cell.x + 1;
		int d = cell.width - 2;
		// Centres the square within the cell height. For example, cell y=100, width 30 and height
		// 34 give d=28 and dy = 100 + (34-28)*0.5 = 103.
		int dy = (int) Math.round(cell.y + (getCalc().getCellHeight() - d) * 0.5);

		Rectangle r = new Rectangle(dx, dy, d, d);
		
		return r;
	}
}
