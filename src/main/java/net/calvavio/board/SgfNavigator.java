/*
 * Moves the current node of an Sgf through its game trees, and also acts as a GTP listener that
 * prints engine exchanges to standard output. Each navigation method works out a target node from
 * the Sgf's current node or current game tree and passes it to setCurrentNode. That method ignores
 * null, so a step that finds no target leaves the position unchanged while returning null or the
 * current node. A cached pre-order list of the game trees that have child trees backs
 * nextVariation. A listener registered in the constructor marks that list stale whenever the Sgf
 * reports a change, and the list is rebuilt on its next use.
 */
package net.calvavio.board;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import net.calvavio.gtp.GtpCommand;
import net.calvavio.gtp.GtpListener;
import net.calvavio.gtp.GtpResponse;
import net.calvavio.sgf.Collection;
import net.calvavio.sgf.GameTree;
import net.calvavio.sgf.GameTreeList;
import net.calvavio.sgf.Node;
import net.calvavio.sgf.NoOpSgfListener;
import net.calvavio.sgf.Sgf;
import net.calvavio.sgf.property.PropertyC;

public class SgfNavigator implements NodeNavigator, GtpListener {
	private Sgf sgf;
	/**
	 * Game trees that have at least one child tree, in depth-first pre-order; refilled only while
	 * stale is true.
	 */
	private List<GameTree> gameTrees;
	/**
	 * Set by the constructor and by TreeChangeListener, and cleared once gameTrees has been
	 * refilled.
	 */
	private boolean stale;

	public SgfNavigator(Sgf sgf) {
		this.gameTrees = new ArrayList<GameTree>();
		this.stale = true;
		this.sgf = sgf;
		// Without this listener, edits to the Sgf would leave gameTrees describing an outdated
		// tree shape.
		sgf.addListener(new TreeChangeListener());
	}

	public SgfNavigator() {
	}
	
	private Sgf getSgf() {
		return sgf;
	}

	/**
	 * Tries, in order, the Sgf's current node, the first node of its current game tree, and the
	 * first node of the collection's first tree. Reading can change the collection: a first tree
	 * with no node gets a fresh Node appended, and an empty collection gets a new tree holding a
	 * fresh Node. The created node is not made current.
	 */
	private Node getCurrentNode() {
		if (getSgf().getCurrentNode() != null) {
			return getSgf().getCurrentNode();
		} else {
			if (getSgf().getCurrentGameTree() != null
					&& getSgf().getCurrentGameTree().getFirstNode() != null)
				return getSgf().getCurrentGameTree().getFirstNode();

			GameTree gt;

			if ((gt = getSgf().getCollection().getChild(0)) != null) {
				if (gt.getFirstNode() != null)
					return gt.getFirstNode();

				Logger
						.getGlobal()
						.warning(
								String.format("No Node in the 1st GameTree: %s",
										getSgf()));

				Node node = new Node();
				gt.addNode(node);
				return node;
			} else {
				Logger.getGlobal().warning(
						String.format("No GameTree: %s", getSgf()));

				Node node = new Node();
				gt = new GameTree();
				gt.addNode(node);
				getSgf().getCollection().addChild(gt);
				return node;
			}
		}
	}

	private GameTree getCurrentGameTree() {
		return getSgf().getCurrentGameTree();
	}

	/**
	 * Null is ignored, so a step past either end keeps the current node where it was.
	 */
	private void setCurrentNode(Node node) {
		if (node != null) {
			getSgf().setCurrentNode(node);
		}
	}

	@Override
	public final Node getRoot() {
		if (getSgf().getCurrentGameTree() == null) {
			return null;
		}

		// Moves to the root node: the first node of the top-level tree holding the current game tree.
		Node node = getSgf().getCurrentGameTree().getRoot().getFirstNode();

		setCurrentNode(node);
		return node;
	}

	@Override
	public final Node fastForward() {
		Node node = getCurrentNode();

		if (node == null && getSgf().getCurrentGameTree() != null) {
			node = getSgf().getCurrentGameTree().getFirstNode();
		}

		if (node == null) {
			return null;
		}

		// At most ten steps, stopping early at the last node; with four nodes ahead it lands on
		// the fourth.
		for (int i = 0; i < 10 && node.getNextNode() != null; i++) {
			node = node.getNextNode();
		}

		setCurrentNode(node);
		return node;
	}

	@Override
	public final Node fastRewind() {
		Node node = getCurrentNode();

		if (node == null && getSgf().getCurrentGameTree() != null) {
			node = getSgf().getCurrentGameTree().getFirstNode();
		}

		if (node == null) {
			return null;
		}

		// Mirrors fastForward: up to ten steps back, stopping at the first reachable node.
		for (int i = 0; i < 10 && node.getPreviousNode() != null; i++) {
			node = node.getPreviousNode();
		}

		setCurrentNode(node);
		return node;
	}

	@Override
	public final Node firstNode() {
		Node node = null;
		GameTree gt;

		if ((gt = getSgf().getCurrentGameTree()) != null) {
			GameTree tree;

			// Same target as getRoot, the first node of the top-level tree holding the current
			// game tree; null when there is no current game tree.
			node = (tree = gt.getRoot()).getFirstNode();
			setCurrentNode(node);
		}

		return node;
	}

	@Override
	public final Node getChild(int i) {
		// Counts from 1 along the root tree's node chain: i of 3 steps twice to the third node, i
		// of 1 or less gives the first node, and a short chain stops at its end.
		Node node = firstNode();

		if (node != null) {
			for (int j = 1; j < i && node.getNextNode() != null; j++) {
				node = node.getNextNode();
			}
		}

		setCurrentNode(node);
		return node;
	}

	@Override
	public final boolean hasChildren() {
		Node node = getCurrentNode();

		GameTree gt = getSgf().getCurrentGameTree();

		if (node == null || gt == null) {
			return false;
		}

		// A node counts as having children unless it is the last node of its tree and that tree
		// has no variations.
		if (node == gt.getLastNode() && gt.getChildCount() <= 0) {
			return false;
		}

		return true;
	}

	@Override
	public final Node lastNodeOfMainTree() {
		GameTree gt;

		if ((gt = getSgf().getCurrentGameTree()) != null) {
			// Follows child 0 at each level, so the result is the last node of the leftmost chain
			// of trees.
			for (gt = gt.getRoot(); gt != null && gt.getChildCount() > 0; gt = gt
					.getChild(0)) {
				// just descend through the first child of each game tree
			}
		}

		Node node = gt != null ? gt.getLastNode() : null;

		setCurrentNode(node);
		return node;
	}

	@Override
	public final Node nextNode() {
		Node node = getCurrentNode();

		// At the last node getNextNode yields null; null is returned while the current node stays
		// put.
		node = node.getNextNode();
		setCurrentNode(node);
		return node;
	}

	@Override
	public final Node prevNode() {
		Node node = getCurrentNode();

		node = node.getPreviousNode();
		setCurrentNode(node);
		return node;
	}

	/**
	 * Moves to the next node that has a comment.
	 * 
	 * @return The node that is set, or null if there is none.
	 */
	@Override
	public final Node nextComment() {
		if (getCurrentNode() == null) {
			return null;
		}

		Node node = getCurrentNode().getNextNode();

		// Starts after the current node, so repeated calls advance; a comment is recognized by a
		// PropertyC on the node. With none ahead, null is returned and the position is unchanged.
		while (node != null && !node.hasPropertyOfClass(PropertyC.class)) {
			node = node.getNextNode();
		}

		setCurrentNode(node);
		return node;
	}

	@Override
	public final Node prevComment() {
		if (getCurrentNode() == null) {
			return null;
		}

		Node node = getCurrentNode().getPreviousNode();

		// Same scan backwards, starting from the node before the current one.
		while (node != null && !node.hasPropertyOfClass(PropertyC.class)) {
			node = node.getPreviousNode();
		}

		setCurrentNode(node);
		return node;
	}

	/**
	 * Go to the last node of the current game tree, or, if already there or
	 * the tree has no variations, the last node of the next game tree.
	 */
	@Override
	public final Node nextVariation() {
		Node node = getCurrentNode();
		Node lastNode = getSgf().getCurrentGameTree() != null
				? getSgf().getCurrentGameTree().getLastNode() : null;

		// Without a current tree or a last node nothing moves, and the current node is returned.
		if (getSgf().getCurrentGameTree() == null || lastNode == null) {
			return node;
		}

		// On a tree with variations, the first call jumps to its last node; only a further call,
		// or a call on a tree without variations, moves to another tree.
		if (getSgf().getCurrentGameTree().getChildCount() > 0 && node != lastNode) {
			node = lastNode;
		} else {
			// find the next subtree
			synchronized (gameTrees) {
				// Same refill as rebuildTreeCache, done here while holding the lock on gameTrees.
				if (stale) {
					gameTrees.clear();

					Collection collection = this.getSgf().getCollection();

					for (Iterator it = collection.iterator(); it
							.hasNext();) {
						GameTree tree = (GameTree) it.next();
						collectTrees(tree);
					}
					stale = false;
				}

				GameTree tree;

				// The cache holds only trees that have child trees, so a leaf tree is never found
				// in it; its parent tree is looked up instead.
				if (getSgf().getCurrentGameTree().getChildCount() == 0
						&& getSgf().getCurrentGameTree().getContainer() instanceof GameTree) {
					tree = (GameTree) getSgf().getCurrentGameTree().getContainer();
				} else {
					tree = getSgf().getCurrentGameTree();
				}

				int index;

				// Example: a root R with variations A and B, where only A has variations of its
				// own, gives the cache [R, A]. From the last node of R this moves to the last node
				// of A. The last entry has no successor, so from there the node stays.
				if ((index = gameTrees.indexOf(tree)) >= 0
						&& index < gameTrees.size() - 1) {
					node = gameTrees.get(index + 1).getLastNode();
				}
			}
		}

		setCurrentNode(node);
		return node;
	}

	@Override
	public final Node prevVariation() {
		Node node = getCurrentNode();

		if (getSgf().getCurrentGameTree() == null) {
			return node;
		}

		// A nested tree steps back to the last node of its parent tree. A top-level tree steps to
		// the first node of the preceding tree in its container, and the first one, at index 0,
		// stays where it is.
		if (getSgf().getCurrentGameTree().getContainer() instanceof GameTree) {
			node = ((GameTree) getSgf().getCurrentGameTree().getContainer())
					.getLastNode();
		} else {
			GameTreeList siblings;
			int index;

			if ((index = (siblings = getSgf().getCurrentGameTree()
					.getContainer()).indexOfChild(getSgf().getCurrentGameTree())) > 0) {
				node = getSgf().getCurrentGameTree().getContainer().getChild(
						index - 1).getFirstNode();
			}
		}

		setCurrentNode(node);
		return node;
	}

	/**
	 * Does nothing while the cache is current; otherwise refills gameTrees from every top-level
	 * tree of the collection.
	 */
	private void rebuildTreeCache() {
		if (!stale) {
			return;
		}

		this.gameTrees.clear();

		Collection collection = sgf.getCollection();

		for (GameTree gt : collection) {
			collectTrees(gt);
		}

		stale = false;
	}

	private void collectTrees(GameTree gameTree) {
		// Trees without child trees are left out; a kept tree is added before its descendants,
		// giving pre-order.
		if (gameTree == null || gameTree.getChildCount() <= 0) {
			return;
		}

		this.gameTrees.add(gameTree);

		for (GameTree child : gameTree.getChildren()) {
			collectTrees(child);
		}
	}

	/**
	 * Marks the enclosing navigator's cache stale on initialization, game change or tree-structure
	 * change, so the next nextVariation rebuilds it.
	 */
	final class TreeChangeListener extends NoOpSgfListener {
		private SgfNavigator owner = SgfNavigator.this;

		@Override
		public final void sgfInitialized() {
			this.owner.stale = true;
		}

		@Override
		public final void gameChanged() {
			this.owner.stale = true;
		}

		@Override
		public final void treeStructureChanged(Node node) {
			this.owner.stale = true;
		}
	}

	@Override
	public void printMessage(String message) {
		System.out.println(message);
	}

	@Override
	public void logExchange(boolean black, String strCmd, String strResp) {
		// Both strings are parsed before printing, so the output shows the parsed objects'
		// toString rather than the raw text; the flag picks the [Black] or [White] header.
		GtpCommand cmd = GtpCommand.parse(strCmd);
		GtpResponse resp = GtpResponse.parse(strResp);
		
		System.out.println(black?"[Black]":"[White]");
		System.out.println(cmd.toString());
		System.out.println(resp.toString());
	}

	@Override
	public void setBlackName(String name) {
		System.out.println("setBlackName: " + name);
	}

	@Override
	public void setWhiteName(String name) {
		System.out.println("setWhiteName: " + name);
	}

	@Override
	public void setupFinished() {
		System.out.println("Setup finished.");
	}

	@Override
	public void setupStarted() {
		System.out.println("Setup started.");
	}
}
