package net.calvavio.board;

import net.calvavio.sgf.Node;
import net.calvavio.sgf.Sgf;
import net.calvavio.sgf.exception.IllegalMoveException;
import net.calvavio.sgf.exception.OutOfBoardSizeException;

/**
 * Interface defining operations for a Goban model, providing methods
 * for manipulating game moves and other data.
 */
public interface GobanModel {

	/**
	 * Registers the model's handler on its Sgf, so the Sgf's events reach the model.
	 */
	void attachToSgf();

	/**
	 * Refreshes the view.
	 */
	void refresh();

	/**
	 * Returns the SGF object holding the game data and tree.
	 * @return the SGF object.
	 */
	Sgf getSgf();

	/**
	 * Returns the GameInfoBean object.
	 * @return the GameInfoBean object.
	 */
	GameInfoBean getGameInfo();

	/**
	 * Returns the manager that builds the board states of the nodes.
	 * @return the GobanModelManager object.
	 */
	GobanModelManager getModelManager();

	/**
	 * Returns a wrapper for the node, providing information for the UI.
	 * @return the GobanModelEvent object.
	 */
	GobanModelEvent getModelEvent();

	/**
	 * Retrieves the board size.
	 * @return The board size, 0 until the Sgf reports one.
	 */
	int getBoardSize();

	/**
	 * Plays the given moves.
	 * @param moves The moves to be applied.
	 * @throws IllegalMoveException If a move is illegal.
	 * @throws OutOfBoardSizeException If a move is outside the board.
	 */
	void play(NodeList moves) throws IllegalMoveException, OutOfBoardSizeException;

	/**
	 * Adds a listener to be notified of changes.
	 * @param listener The listener object to be added.
	 */
	void addListener(BoardListenerAdapter listener);

	/**
	 * Removes a listener from the list of listeners notified of changes.
	 * @param listener The listener object to be removed.
	 */
	void removeListener(BoardListenerAdapter listener);

	/**
	 * Tells the listeners that new data is about to be opened.
	 */
	void fireBeforeOpenNewData();

	/**
	 * Tells the listeners how far the parser has come.
	 * @param progress The parser's progress.
	 */
	void fireParserProgress(int progress);

	/**
	 * Tells the listeners that parsing has finished.
	 */
	void fireParseFinished();

	/**
	 * Tells the listeners that the board size changed.
	 * @param oldBoardSize The old board size.
	 * @param boardSize The new board size.
	 */
	void fireBoardSizeChanged(int oldBoardSize, int boardSize);

	/**
	 * Tells the listeners how far the background task has come.
	 * @param progress The background task's progress.
	 */
	void fireBackgroundProgress(int progress);

	/**
	 * Tells the listeners that the background task has finished.
	 */
	void fireBackgroundFinished();

	/**
	 * Tells the listeners that the current node changed.
	 * @param oldNode The node that was current.
	 * @param newNode The node that is current now.
	 */
	void fireNodeChanged(Node oldNode, Node newNode);

	/**
	 * Triggers an event with the specified GobanModelEvent.
	 * @param goban The GobanModelEvent representing the event to be fired.
	 */
	void fireEvent(GobanModelEvent goban);

	/**
	 * Tells the listeners that the variation style changed.
	 * @param oldStyle The old variation style.
	 * @param style The new variation style.
	 */
	void fireVariationStyleChanged(int oldStyle, int style);
}
