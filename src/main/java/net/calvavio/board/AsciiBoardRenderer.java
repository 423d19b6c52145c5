/*
 * Plain-text symbol set for BoardTextFormatter. Each symbol except hashSymbol is two characters, a
 * space and then a mark, so the output lines up in columns. Every edge and corner returns " .",
 * the same as an interior point, so the border is not drawn differently from the middle.
 */
package net.calvavio.board;

import net.calvavio.coordinates.CoordinatesStyle;

public final class AsciiBoardRenderer extends BoardTextFormatter {

	public AsciiBoardRenderer(GobanModel model, CoordinatesStyle cs) {
		super(model, cs);
	}
	
	@Override
	protected final String crossSymbol() {
		return " +";
	}

	@Override
	protected final String blackSymbol() {
		return " X";
	}

	@Override
	protected final String whiteSymbol() {
		return " O";
	}

	@Override
	protected final String interiorSymbol() {
		return " .";
	}

	@Override
	protected final String topLeftSymbol() {
		return " .";
	}

	@Override
	protected final String topRightSymbol() {
		return " .";
	}

	@Override
	protected final String topEdgeSymbol() {
		return " .";
	}

	@Override
	protected final String leftEdgeSymbol() {
		return " .";
	}

	@Override
	protected final String rightEdgeSymbol() {
		return " .";
	}

	@Override
	protected final String bottomLeftSymbol() {
		return " .";
	}

	@Override
	protected final String bottomRightSymbol() {
		return " .";
	}

	@Override
	protected final String bottomEdgeSymbol() {
		return " .";
	}
	
	@Override
	protected final String starSymbol() {
		// The two star variants put '#' where the leading space would be, keeping an X or an O.
		return "#X";
	}

	@Override
	protected final String hollowStarSymbol() {
		return "#O";
	}

	@Override
	protected final String hashSymbol() {
		// This is the only one-character symbol here.
		return " ";
	}
	
}
