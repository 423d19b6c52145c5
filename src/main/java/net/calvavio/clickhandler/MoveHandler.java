/*
 * Single-point click handler for moves; subclasses supply the move property to create. Unless
 * illegal moves are allowed, the move is played on the GobanModel before the point property is
 * added to the node. When illegal moves are allowed, a KO property is added to the node instead of
 * playing the move.
 */
package net.calvavio.clickhandler;

import java.util.List;

import net.calvavio.board.GobanModel;
import net.calvavio.board.NodeList;
import net.calvavio.sgf.Node;
import net.calvavio.sgf.Point;
import net.calvavio.sgf.Sgf;
import net.calvavio.sgf.exception.SgfException;
import net.calvavio.sgf.property.AbstractPropertyMove;
import net.calvavio.sgf.property.PropertyKO;
import net.calvavio.sgf.property.value.IllegalPropValueException;

public abstract class MoveHandler extends SinglePointHandler {
	private GobanModel model;
	private boolean allowIllegalMove;

	protected abstract AbstractPropertyMove createMoveProperty(
			final Point point) throws IllegalPropValueException;

	public final boolean isAllowIllegalMove() {
		return allowIllegalMove;
	}

	public final void setAllowIllegalMove(boolean allowIllegalMove) {
		this.allowIllegalMove = allowIllegalMove;
	}

	public final void setModel(GobanModel model) {
		this.model = model;
	}

	@Override
	public void apply(Sgf tree, final Node currentNode, Point startPoint,
			Point endPoint) throws SgfException {
		if (this.allowIllegalMove) {
			tree.addProperty(currentNode, new PropertyKO());
		} else {
			// The last entry of the path is swapped for a temporary node that carries only the new
			// move, and that list is what the model plays.
			List<Node> nodes = currentNode.getPathFromRoot();
			nodes.remove(nodes.size() - 1);

			AbstractPropertyMove p = createMoveProperty(startPoint);
			Node temp = new Node();
			temp.addProperty(p);
			nodes.add(temp);

			// setModel must have been called before a move reaches this branch.
			model.play(new NodeList(nodes));
		}

		super.apply(tree, currentNode, startPoint, endPoint);
	}
}
