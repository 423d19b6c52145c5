/*
 * Three rules for placing a new node relative to a current node in that node's game tree: at the
 * start of the tree, directly after the current node, or as a new variation. Each rule finds the
 * tree through currentNode.getGameTree() and changes it only through GameTree's add, insert and
 * remove methods, which keep the back links of nodes and trees set.
 */
package net.calvavio.sgf;

import java.util.ArrayList;
import java.util.List;

public enum AddNodeStrategy {
	AT_FIRST {
		@Override
		public final void apply(final Node currentNode, final Node newNode) {
			final GameTree owner = currentNode.getGameTree();
			if (owner.getFirstNode() != null) {
				final Node firstNode = owner.getFirstNode();
				// The new node goes to index 1 only when the first node is recorded at index 0 of
				// its own tree and that tree is top-level, so a top-level tree's first node keeps
				// its place. If the first node has no tree, the left operand is true and
				// short-circuits, so isTopLevel is never called on null.
				if (!(firstNode.getGameTree() != null && firstNode.getGameTree().indexOfNode(firstNode) == 0) || !firstNode.getGameTree().isTopLevel()) {
					owner.insertNode(0, newNode);
				} else {
					owner.insertNode(1, newNode);
				}
			} else {
				owner.insertNode(0, newNode);
			}
		}
	},

	INSERT {
		@Override
		public final void apply(final Node currentNode, final Node newNode) {
			final GameTree owner = currentNode.getGameTree();
			final int num = owner.getNodeCount();
			final int i = owner.indexOfNode(currentNode);
			// With nodes [A,B,C] and current B (i=1), the new node lands at index 2. When current
			// is last, or the tree is empty, it is appended. If current is not found (i=-1) in a
			// non-empty tree, it is inserted at index 0.
			if (i < num - 1) {
				owner.insertNode(i + 1, newNode);
			} else {
				owner.addNode(newNode);
			}
		}
	},

	MAKE_VARIATION {
		/**
		 * currentNodeが最後のノードでない場合、後続のノードと子の変化図を新しい変化図に移し、newNodeを別の変化図として追加する。
		 */
		@Override
		public final void apply(final Node currentNode, final Node newNode) {
			final GameTree owner = currentNode.getGameTree();
			final int i = owner.indexOfNode(currentNode);
			final int num = owner.getNodeCount();
			if (i == num - 1) {
				// At the end of a line with no variations the move simply continues the line. If
				// variations already exist, it becomes one more variation after them.
				if (owner.getChildren().isEmpty()) {
					owner.addNode(newNode);
				} else {
					GameTree tree2 = new GameTree();
					tree2.addNode(newNode);
					owner.addChild(tree2);
				}
			} else {
				// Splits the line. With nodes [A,B,C] and current B, the owner keeps [A,B]. tree1
				// takes [C] plus the owner's former children, and tree2 holds the new node. Adding
				// tree1 first keeps the existing continuation as the first child.
				GameTree tree1 = new GameTree();
				GameTree tree2 = new GameTree();
				moveSiblingsAfter(tree1, currentNode);
				moveChildren(tree1, owner);
				tree2.addNode(newNode);
				owner.addChild(tree1);
				owner.addChild(tree2);
			}
		}

		private void moveSiblingsAfter(final GameTree newVariation, final Node currentNode) {
			final GameTree owner = currentNode.getGameTree();
			final List<Node> found = new ArrayList<Node>();
			boolean check = false;
			// Nodes are matched by identity and collected first, then moved in their original
			// order.
			for (final Node n : owner.getNodes()) {
				if (n == currentNode) {
					check = true;
				} else if (check) {
					found.add(n);
				}
			}
			for (final Node n : found) {
				owner.removeNode(n);
				newVariation.addNode(n);
			}
		}

		private void moveChildren(final GameTree newVariation, final GameTree owner) {
			// A copy is iterated because removeChild changes owner's children during the loop.
			final List<GameTree> childcopy = new ArrayList<GameTree>(owner.getChildren());
			for (GameTree child : childcopy) {
				// Removing before adding matters: removeChild clears the container link and
				// addChild sets the new one, so the reverse order would leave the child unlinked.
				owner.removeChild(child);
				newVariation.addChild(child);
			}
		}
	};

	/**
	 * currentNodeを基準にnewNodeを追加する。
	 * 
	 * @param currentNode
	 *            基準となるノード
	 * @param newNode
	 *            追加されるノード
	 */
	public abstract void apply(final Node currentNode, final Node newNode);
}
