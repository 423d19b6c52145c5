package net.calvavio.board;

import net.calvavio.sgf.exception.IllegalMoveException;
import net.calvavio.sgf.exception.OutOfBoardSizeException;

/**
 * Builds GobanModelEvents keyed by NodeList and can report whether one is already cached.
 */
public interface GobanModelManager {

	/**
	 * Returns GobanModelEvent from the cache. Can create it for later usage.
	 */
	GobanModelEvent getGobanModelEvent(NodeList nodes) throws IllegalMoveException, OutOfBoardSizeException;

	/**
	 * Sets the board size.
	 */
	void setBoardSize(int boardSize);

	/**
	 * Clears cached values.
	 */
	void clear();

	/**
	 * Cleanup
	 */
	void release();

	/**
	 * Whether a GobanModelEvent is cached for the nodes.
	 */
	boolean isCached(NodeList nodes);

}
