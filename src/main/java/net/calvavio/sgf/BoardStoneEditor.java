/*
 * Sets a board point to black, white or empty, each operation declaring OutOfBoardSizeException,
 * plus a color setter.
 */
package net.calvavio.sgf;

import net.calvavio.sgf.exception.OutOfBoardSizeException;
import net.calvavio.sgf.property.value.Color;

public interface BoardStoneEditor {
	void placeBlack(Point point) throws OutOfBoardSizeException;
	void placeWhite(Point point) throws OutOfBoardSizeException;
	void placeEmpty(Point point) throws OutOfBoardSizeException;

	void setColor(Color color);
}
