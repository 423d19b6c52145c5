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
	 * Clears the model.
	 */
	void clear();

	/**
	 * Undoes the last operation.
	 */
	void undo();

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
	 * Returns the cursor for manipulating nodes.
	 * @return the GobanModelManager object.
	 */
	GobanModelManager getCursor();

	/**
	 * Returns a wrapper for the node, providing information for the UI.
	 * @return the GobanModelEvent object.
	 */
	GobanModelEvent getModelEvent();

	/**
	 * Retrieves the current move number.
	 * @return The current move number.
	 */
	int getCurrentMove();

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
	void addNode(BoardListenerAdapter listener);

	/**
	 * Removes a listener from the list of listeners notified of changes.
	 * @param listener The listener object to be removed.
	 */
	void removeNode(BoardListenerAdapter listener);

	/**
	 * Redoes the previously undone operation.
	 */
	void redo();

	/**
	 * Navigates to the specified move number.
	 * @param node The move number to navigate to.
	 */
	void goToMove(int node);

	/**
	 * Navigates back to the root node of the tree.
	 */
	void goToRoot();

	/**
	 * Sets the cursor to the specified coordinates.
	 * @param x X coordinate.
	 * @param y Y coordinate.
	 */
	void setCursor(int x, int y);

	/**
	 * Removes a move from the tree at the specified move number.
	 * @param move The move number to be removed.
	 */
	void removeMove(int move);

	/**
	 * Navigates to the last move in the tree.
	 */
	void goToEnd();

	/**
	 * Replaces the old node with a new node in the tree.
	 * @param oldNode The node to be replaced.
	 * @param newNode The new node to replace the old node.
	 */
	void replaceNode(Node oldNode, Node newNode);

	/**
	 * Triggers an event with the specified GobanModelEvent.
	 * @param goban The GobanModelEvent representing the event to be fired.
	 */
	void fireEvent(GobanModelEvent goban);

	/**
	 * Removes markup at the specified coordinates.
	 * @param x X coordinate to remove markup.
	 * @param y Y coordinate to remove markup.
	 */
	void removeMarkupAt(int x, int y);
}
