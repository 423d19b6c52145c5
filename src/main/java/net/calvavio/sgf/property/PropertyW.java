package net.calvavio.sgf.property;

import net.calvavio.sgf.MoveEditor;
import net.calvavio.sgf.exception.IllegalMoveException;
import net.calvavio.sgf.property.value.Color;
import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValuePoint;

/**
 * The PropertyW is a move property (MoveProp). It represents a move of White.
 */
public final class PropertyW extends AbstractPropertyMove {
	private static final long serialVersionUID = 1L;
	private static final PropIdent wIdent = PropIdent.of("W");


	/**
	 * Constructs an "empty" move.
	 */
	public PropertyW() {
		super(wIdent);
	}


	/**
	 * Constructs a W property with a point.
	 */
	public PropertyW(PropValuePoint propValPoint) {
		super(wIdent, propValPoint);
	}


	/**
	 * Constructs a PropertyW with coordinates.
	 *
	 * @param x x-coordinate. Horizontal
	 * @param y y-coordinate. Vertical
	 */
	public PropertyW(int x, int y) throws IllegalPropValueException {
		super(wIdent, x, y);
	}


	/**
	 * Constructs a PropertyW with coordinates as String.
	 */
	public PropertyW(String xyCoord) throws IllegalPropValueException {
		super(wIdent, xyCoord);
	}


	/**
	 * Always white, whatever point is stored.
	 */
	@Override
	public final Color getColor() {
		return Color.WHITE;
	}


	/**
	 * Any IllegalMoveException from the editor passes to the caller unchanged.
	 */
	@Override
	public final void play(MoveEditor movePlayer) throws IllegalMoveException {
		movePlayer.playWhite(getPoint());
	}
}
