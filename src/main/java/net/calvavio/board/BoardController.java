package net.calvavio.board;

import net.calvavio.sgf.Point;

/**
 * Defines the contract for board controllers, responsible for managing board state
 * and handling user interactions at specific coordinates.
 */
interface BoardController {

	/**
	 * Plays at the specified coordinates on the board.
	 *
	 * @param x the x-coordinate (column index)
	 * @param y the y-coordinate (row index)
	 */
	void playAt(int x, int y);
	
	/**
	 * Plays at the point described by the given {@link Point} object.
	 *
	 * @param p the point to play
	 */
	void playPoint(Point p);

	/**
	 * Returns the current state of the board.
	 *
	 * @return the current {@link State} of the board
	 */
	State getState();

	/**
	 * Resets the board.
	 */
	void reset();
}
