package net.calvavio.clickhandler;

import net.calvavio.sgf.Node;
import net.calvavio.sgf.Point;
import net.calvavio.sgf.Sgf;
import net.calvavio.sgf.exception.SgfException;

/**
 * Allows performing an action when the board is clicked. Each implementation
 * performs a single and well defined action.
 * 
 */
public interface ClickHandler {
	/**
	 * Applies a certain action to an SGF node when the Goban is clicked from
	 * {@code startPoint} to {@code endPoint}. The specific action to be
	 * applied depends entirely on the implementing class.
	 * 
	 * @param tree
	 * @param currentNode
	 * @param startPoint
	 * @param endPoint
	 */
	public abstract void apply(Sgf tree, Node currentNode, Point startPoint,
			Point endPoint) throws SgfException;

	/**
	 * Return true if the action applies only to a single point in the Goban.
	 * 
	 * @return true if the action applies only to a single point in the Goban.
	 */
	public boolean isSinglePoint();

	/**
	 * Return true if the command applies to the addition of a stone to the
	 * board.
	 * 
	 * @return true if the command applies to the addition of a stone to the
	 *         board.
	 */
	public boolean isMove();
}
