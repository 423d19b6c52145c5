package net.calvavio.sgf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Serializable path class for GameTree and Node.
 * 
 * This class is designed to work with a Collection container,
 * and is not designed to work with multi-collection SGF structures.
 *
 */
public class SgfTreePath implements Serializable {

	private static final long serialVersionUID = 20170505L;
	
	/**
	 * Child indexes leading from the game in the Collection down to the tree that holds the node.
	 * Example: (0, 2, 1) is game 0, child tree 2, node 1.
	 */
	private LinkedList<Integer> gameTreeIndexes = new LinkedList<Integer>();
	private int nodeIndex;

	/**
	 * Makes a path to root. 0 is the game index in the outer collection, 0 is the node index in the
	 * Game Tree.
	 */
	public SgfTreePath() {
		this(0, 0);
	}

	/**
	 * Makes a path from the given Node.
	 */
	public SgfTreePath(final Node node) {
		super();
		if (node != null) {
			this.initFromNode(node);
		} else {
			throw new IllegalArgumentException("node is null.");
		}
	}

	/**
	 * Makes a path from the given list of Integers.
	 */
	public SgfTreePath(final List<Integer> path) {
		super();
		this.setPath(path);
	}

	/**
	 * Makes a path from the given arguments.
	 */
	public SgfTreePath(final Integer... indexes) {
		super();
		// The last value is the node index, and at least two values are required.
		this.setPath(Arrays.asList(indexes));
	}

	/**
	 * Makes a path from another SgfTreePath.
	 */
	public SgfTreePath(final SgfTreePath other) {
		super();
		if (other != null && other.getGameTreeIndexes() != null) {
			if (other.getGameTreeIndexes().size() <= 0) {
				throw new IllegalArgumentException("gameTreeIndexes size must >= 1.");
			}
			if (other.getNodeIndex() < 0) {
				throw new IllegalArgumentException("node index must >= 0.");
			}
			// Copies the list so the two paths do not share state.
			this.setGameTreeIndexes(other.getGameTreeIndexes());
			this.setNodeIndex(other.getNodeIndex());
		} else {
			throw new IllegalArgumentException("path is null.");
		}
	}

	/**
	 * Gets the Game Tree indexes from the SGF stack.
	 */
	public final List<Integer> getGameTreeIndexes() {
		// Returns the live list, not a copy.
		return this.gameTreeIndexes;
	}

	private void setGameTreeIndexes(final List<Integer> gameTreeIndexes) {
		this.gameTreeIndexes = new LinkedList<Integer>(gameTreeIndexes);
	}

	/**
	 * Gets the Node index from the Game Tree.
	 */
	public final int getNodeIndex() {
		return this.nodeIndex;
	}

	private void setNodeIndex(final int nodeIndex) {
		this.nodeIndex = nodeIndex;
	}

	private List<Integer> getFullPath() {
		final List<Integer> path = new ArrayList<Integer>(this.getGameTreeIndexes());
		path.add(this.getNodeIndex());
		return path;
	}

	private void setPath(final List<Integer> path) {
		if (path == null) {
			throw new IllegalArgumentException("path is null.");
		}
		if (path.size() < 2) {
			throw new IllegalArgumentException("size must >= 2.");
		}

		// Example: [0, 2, 5] gives game tree indexes [0, 2] and node index 5. lastIndex is an int,
		// so remove(int) deletes by position, not by value.
		final int lastIndex = path.size() - 1;
		this.nodeIndex = path.get(lastIndex);
		this.gameTreeIndexes = new LinkedList<Integer>(path);
		this.gameTreeIndexes.remove(lastIndex);
	}

	/**
	 * Prepends each tree's index within its container until a Collection is reached. Throws
	 * NullPointerException if the node or any tree is detached.
	 */
	private void initFromNode(final Node node) {
		final LinkedList<Integer> newPath = new LinkedList();
		GameTree parent;
		if ((parent = node.getGameTree()) == null) {
			throw new NullPointerException("parent is null.");
		}
		final int newNodeIndex = parent.indexOfNode(node);
		while (true) {
			if (parent.getContainer() == null) {
				throw new NullPointerException("parent is null.");
			}
			if (parent.getContainer() instanceof Collection) {
				newPath.addFirst(parent.getContainer().indexOfChild(parent));
				break;
			}
			if (parent.getContainer() instanceof GameTree) {
				newPath.addFirst(parent.getContainer().indexOfChild(parent));
				parent = (GameTree) parent.getContainer();
			}
		}
		this.gameTreeIndexes = newPath;
		this.nodeIndex = newNodeIndex;
	}

	/**
	 * Gets the root Game Tree.
	 */
	public final GameTree getGameTree(final Collection col) {
		final int gameIndex = this.gameTreeIndexes.get(0);
		final GameTree gt = col.getChild(gameIndex);
		return gt;
	}

	/**
	 * Gets a Game Tree from a given Collection.
	 */
	public final GameTree findGameTree(final Collection col) {
		GameTree currentGameTree;
		GameTreeList parent = col;
		int index, i = 0;
		do {
			index = this.gameTreeIndexes.get(i);

			if (parent != null && parent.getChildren().size() > index) {
				currentGameTree = parent.getChild(index);
				parent = currentGameTree;
			} else {
				currentGameTree = null;
				break;
			}

			i++;
		} while (i < this.gameTreeIndexes.size());
		return currentGameTree;
	}

	/**
	 * Gets a Node from a given collection. When the there is not Game Tree at the corresponding
	 * location within the Collection, this method returns null.
	 */
	public final Node getNode(final Collection col) {
		GameTree gt;
		if ((gt = this.findGameTree(col)) != null) {
			if (gt.getNodes() != null && gt.getNodes().size() > this.nodeIndex) {
				return gt.getNodes().get(this.nodeIndex);
			}
		}
		return null;
	}

	/**
	 * Gets a new SgfPath pointing to the previous Node in the Game Tree. When the current Node is at
	 * the start of a Game Tree, this method returns a new SgfPath pointing to the Last Node of the
	 * parent game tree. When the start of the Game Tree is the first in the Collection, this
	 * method returns a new SgfPath pointing to the root node of the default root game tree in the
	 * Collection.
	 */
	public final SgfTreePath getPreviousPath(final Collection col) {
		SgfTreePath sgfTreePath;
		if ((sgfTreePath = new SgfTreePath(this)).getNodeIndex() > 0) {
			sgfTreePath.nodeIndex--;
		} else if (sgfTreePath.getGameTreeIndexes().size() > 1) {
			sgfTreePath.gameTreeIndexes.removeLast();
			final GameTree gt = sgfTreePath.findGameTree(col);
			sgfTreePath.nodeIndex = gt.getNodeCount() > 0 ? gt.getNodeCount() - 1 : 0;
		} else {
			sgfTreePath = new SgfTreePath();
		}
		return sgfTreePath;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.gameTreeIndexes == null) ? 0 : this.gameTreeIndexes.hashCode());
		result = prime * result + this.nodeIndex;
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final SgfTreePath other = (SgfTreePath) obj;
		if (this.gameTreeIndexes == null) {
			if (other.gameTreeIndexes != null) {
				return false;
			}
		} else if (!this.gameTreeIndexes.equals(other.gameTreeIndexes)) {
			return false;
		}
		if (this.nodeIndex != other.nodeIndex) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("(");
		boolean first = true;
		for (Integer i : this.gameTreeIndexes) {
			if (!first) {
				sb.append(", ");
			}
			sb.append(i);
			first = false;
		}
		if (!this.gameTreeIndexes.isEmpty()) {
			sb.append(", ");
		}
		sb.append(this.nodeIndex).append(")");
		return sb.toString();
	}
	
}
