package net.calvavio.gtp;

import net.calvavio.sgf.exception.IllegalMoveException;

public final class Move {

	private final String color;
	private final Vertex vertex;

	private Move(final String color, final Vertex vertex) {
		this.color = color;
		this.vertex = vertex;
	}

	/**
	 * The input needs at least a colour and a vertex, and extra words are ignored. Any failure,
	 * including one in Vertex.parse, is rethrown as IllegalMoveException with the input text.
	 */
	private static Move parse(final String s) throws IllegalMoveException {
		try {
			final String[] parts = s.split(" ");
			if (parts.length < 2)
				throw new IllegalArgumentException(s);
			final String colorName = parts[0];
			final Vertex vertex = Vertex.parse(parts[1]);
			return new Move(colorName, vertex);
		} catch (final Exception e) {
			throw new IllegalMoveException(s);
		}
	}

	public final String getColor() {
		return color;
	}

	public final Vertex getVertex() {
		return vertex;
	}

	public final boolean isBlack() {
		// Accepts "b" or "black" in any case. Anything else is not black.
		return !(color.equalsIgnoreCase("b") || color.equalsIgnoreCase("black")) ? false : true;
	}

	public final boolean isWhite() {
		return !(color.equalsIgnoreCase("w") || color.equalsIgnoreCase("white")) ? false : true;
	}

	@Override
	public final String toString() {
		return "Move [color=" + color + ", vertex=" + vertex + "]";
	}
}
