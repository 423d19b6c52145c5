/*
 * Adds move play for each color, passing and move numbering to the stone-editing operations.
 */
package net.calvavio.sgf;

import net.calvavio.sgf.exception.IllegalMoveException;

public interface MoveEditor extends BoardStoneEditor {
	void playBlack(Point point) throws IllegalMoveException;
	void playWhite(Point point) throws IllegalMoveException;
	void pass();
	void setMoveNumber(int moveNumber);
}
