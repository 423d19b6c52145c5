/*
 * Draws one row of board coordinate labels onto its own canvas and repaints it from scratch
 * whenever the canvas is resized or the board size changes. redraw walks positions 1 to the board
 * size, takes a column label in letter mode or a row label otherwise from the current style, and
 * measures it. It then hands the position, label and measured width to the subclass's drawLabel,
 * which places it. The style, font and color setters only store values, which take effect at the
 * next redraw.
 */
package net.calvavio.fujigoban2.drawer;

import javafx.geometry.Pos;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

import net.calvavio.board.BoardListenerAdapter;
import net.calvavio.coordinates.CoordinatesStyle;
import net.calvavio.coordinates.NoneCoordinates;
import net.calvavio.fujigoban2.AbstractGobanController;

/**
 * Draws coordinates in the given location.
 */
public abstract class CoordinatesDrawer extends CanvasDrawer implements GobanDrawer {

	private CoordinatesStyle style = new NoneCoordinates();
	/**
	 * Both fonts stay null until setFonts is called, and redraw reads them directly.
	 */
	private Font smallFont;
	private Font mediumFont;
	private Color color;
	private final Pos alignment;

	public CoordinatesDrawer(final AbstractGobanController ctrl, final Pos position) {
		super(ctrl.getBoardContext());
		alignment = position;
		color = ctrl.getCoordinatesColor();

		// A new board size changes how many labels exist, so the whole strip is repainted.
		ctrl.addModelEventListener(new BoardListenerAdapter() {

			@Override
			public final void onBoardSizeChanged(final int oldBoardSize, final int boardSize) {
				redraw();
			}

		});
	}

	final Pos getAlignment() {
		return alignment;
	}

	@Override
	public final void redraw() {
		clear();
		getGraphics().save();
		getGraphics().setFill(color);

		final int boardSize = getCalc().getBoardSize();
		for (int i = 1; i <= boardSize; i++) {
			final String s = isLetterMode() ? style.getColumnLabel(i) : style.getRowLabel(i);

			// Row labels longer than one character use the small font, so a two-digit row label
			// gets smallFont; column labels always use mediumFont.
			final Font font = isLetterMode() ? mediumFont : (s.length() > 1 ? smallFont : mediumFont);
			getGraphics().setFont(font);
			// The width comes from an off-screen Text node's layout bounds, measured with the same
			// font the canvas will use.
			final Text hack = new Text(s);
			hack.setFont(font); // force recompute, select correct font size

			final double width = hack.getLayoutBounds().getWidth();
			drawLabel(i, s, width);
		}

		getGraphics().restore();
	}
	
	@SuppressWarnings("unused")
	private static double textWidth(final Font font, final String text) {
		final javafx.scene.text.Text hack = new javafx.scene.text.Text(text);
		hack.setFont(font);
		return hack.getLayoutBounds().getWidth();
	}

	@Override
	public final void setStyle(final CoordinatesStyle style) {
		this.style = style;
	}

	@Override
	public final void setFonts(final Font fontS, final Font fontM) {
		smallFont = fontS;
		mediumFont = fontM;
	}

	@Override
	public final void setColor(final Color coordinatesColor) {
		this.color = coordinatesColor;
	}

	abstract boolean isLetterMode();

	/**
	 * Draws one coordinate label; subclasses determine its position.
	 */
	abstract void drawLabel(final int position, final String label, final double textWidth);

}
