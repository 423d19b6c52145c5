/*
 * Models one variation: an ordered list of nodes followed by child variations, with a back link to
 * the container that holds it, either another tree or a collection. addNode, insertNode and
 * removeNode set or clear each node's tree link. Serialization happens in two stages: the
 * superclass's readObject and writeObject handle the child trees, then this class's handle the
 * nodes as a count followed by each node. Recursive helpers walk the whole subtree, and appendTo
 * and toString both wrap a tree's nodes and children in parentheses.
 */
package net.calvavio.sgf;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.calvavio.sgf.exception.IllegalSgfException;

/**
 * SGFにおいてツリー構造を構成するクラス。<br>
 * 一つのGameTreeは1本以上のNodeを含む（0本を含むことは出来ない）。<br>
 * 
 * @see Node
 * @see Collection
 */
public final class GameTree extends AbstractGameTreeContainer {

	private static final long	serialVersionUID	= 1L;

	private static final Logger	logger				= Logger.getLogger(GameTree.class.getName());

	/**
	 * Transient; after deserialization the enclosing container's readObject restores it through
	 * setContainer.
	 */
	private transient GameTreeList		parent;

	/**
	 * Field initializers do not run when a Serializable class is deserialized, so readObject must
	 * assign a new list here.
	 */
	private transient List<Node>		nodes				= new CopyOnWriteArrayList<Node>();

	/**
	 * 変化図をコピーする。変化図に含まれる他の変化図を再帰的にコピーする。
	 * 
	 * @param gameTree
	 *            a game tree to be copied
	 * @return 変化図のコピー
	 */
	public static GameTree deepCopy(GameTree gameTree) {
		GameTree gt = new GameTree();
		// Each node is copied with Node.copy and each child recursively. addNode and addChild link
		// the copies to the new tree, and the copy starts with no container.
		for (Node n : gameTree.nodes) {
			gt.addNode(Node.copy(n));
		}
		for (GameTree child : gameTree.getChildren()) {
			gt.addChild(deepCopy(child));
		}
		return gt;
	}

	private void readObject(ObjectInputStream in) {
		try {
			int count = in.readInt();
			List<Node> list = new ArrayList<Node>();
			for (int i = 0; i < count; i++) {
				Node n = (Node) in.readObject();
				n.setGameTree(this);
				list.add(n);
			}
			// The nodes are gathered in a plain list first and wrapped once, so the copy-on-write
			// list is built in one step instead of copying the array on every add.
			nodes = new CopyOnWriteArrayList<Node>(list);
		} catch (ClassNotFoundException e) {
			logger.log(Level.WARNING, "cannot readObject", e);
			throw new IllegalStateException("cannot readObject", e);
		} catch (IOException e) {
			logger.log(Level.WARNING, "cannot readObject", e);
			throw new IllegalStateException("cannot readObject", e);
		}
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeInt(nodes.size());
		for (Node n : nodes) {
			out.writeObject(n);
		}
	}

	/**
	 * 変化図のコンテナ（すなわち、親）を得る。 変化は変化コレクションやツリーが属性付けされる。 <br>
	 * コンテナが変化図ではなく変化図のコレクションの場合、このツリーはトップレベルのツリーである。
	 * 
	 * @return 変化図のコンテナ
	 */
	public final GameTreeList getContainer() {
		return parent;
	}

	/**
	 * ツリー構造の中の変化図の深さを取得する。<br>
	 * 変化図に属性付けされたトップレベルからの階層数として計算される。
	 * 
	 * @return ツリー構造の中の変化図の深さ
	 */
	private int getDepth() {
		int depth = 0;
		// Counts GameTree ancestors only: a top-level or detached tree has depth 0, and a child of
		// a top-level tree has depth 1.
		for (GameTree gt = this; gt.parent instanceof GameTree; gt = (GameTree) gt.parent) {
			++depth;
		}
		return depth;
	}

	/**
	 * 変化図のコンテナ（すなわち、親）を設定する。
	 * 
	 * @param container
	 *            変化図のコンテナ（すなわち、親）
	 */
	public final void setContainer(GameTreeList container) {
		parent = container;
	}

	/**
	 * この変化図内のノードのシーケンスを取得する。<br>
	 * 警告：コレクションはCopyOnWriteArrayListであり、listインターフェースの部分的なオペレーションのみをサポートする（たとえば、イテレータのメソッドsetやremoveをサポートしない）<br>
	 * すべての`変化'で、シーケンスは空にすべきではない。少なくとも1つのノードを含まなければならない。
	 * 
	 * @return 変化図内のノードのシーケンス
	 */
	public final List<Node> getNodes() {
		return nodes;
	}

	/**
	 * 実行するノードのシーケンスを変化図に指定する。
	 * 
	 * @param sequence
	 *            変化図内のノードのシーケンス
	 * @throws NullPointerException
	 *             if {@code sequence} is null
	 */
	private void setNodes(java.util.Collection<Node> sequence) {
		if (sequence == null) { throw new NullPointerException("sequence is null."); }
		// Nodes removed by clear keep their old tree link; only the nodes in sequence are
		// re-linked.
		nodes.clear();
		nodes.addAll(sequence);
		for (Node n : sequence) {
			n.setGameTree(this);
		}
	}

	/**
	 * 変化に新しい定位置を追加する。<br>
	 * この定位置は、指定された属性をもつノードと連動している。
	 * 
	 * @param node
	 *            変化位置に追加するノード
	 * @throws NullPointerException
	 *             if {@code node} is null
	 */
	public final GameTree addNode(Node node) {
		node.setGameTree(this);
		nodes.add(node);
		// Returns this so that calls can be chained.
		return this;
	}

	/**
	 * この変化の指定された位置に、新しい定位置を挿入する。<br>
	 * この位置は、指定された属性をもつノードと連動している。
	 * 
	 * @param location
	 *            ノードが追加されるインデックス
	 * @param node
	 *            追加するノード
	 * @throws NullPointerException
	 *             if {@code node} is null
	 * @throws IndexOutOfBoundsException
	 *             インデックスが範囲外の場合（index<0 || index>N）
	 * @see CopyOnWriteArrayList#add(int, Object)
	 */
	public final GameTree insertNode(int location, Node node) {
		node.setGameTree(this);
		nodes.add(location, node);
		return this;
	}

	/**
	 * 変化からポジションを削除する。<br>
	 * この位置は、指定された属性をもつノードと連動している。
	 * 
	 * @param node
	 *            変化位置から削除するノード
	 * @throws NullPointerException
	 *             if {@code node} is null
	 */
	public final GameTree removeNode(Node node) {
		// The node's link is cleared even if the node is not in this tree.
		node.setGameTree((GameTree) null);
		nodes.remove(node);
		return this;
	}

	/**
	 * このツリーか空である場合に、それはtrueを返す。空の変化図は、1つのノードもなく、変化図もないものである。
	 * 
	 * @return このツリーが空の場合true
	 */
	@Override
	public final boolean isEmpty() {
		// A tree with no nodes but with children is not empty here, although validate would reject
		// it.
		if (getChildren().isEmpty() && getNodeCount() == 0) { return true; }
		return false;
	}

	/**
	 * 親コンテナに含まれる変化図の数を取得する。<br>
	 * 親がない場合は1を返す。
	 * 
	 * @return 親コンテナに含まれる変化図の数
	 */
	public final int getVariationCount() {
		// The count includes this tree, so a detached tree counts as 1.
		return parent == null ? 1 : parent.getChildren().size();
	}

	/**
	 * 変化図に含まれるノードの数を取得する。
	 * 
	 * @return 変化図に含まれるノードの数
	 */
	public final int getNodeCount() {
		return nodes.size();
	}

	/**
	 * このツリーの最初のポジションを取得する。
	 * 
	 * @return このツリーの最初のポジション
	 * @see CopyOnWriteArrayList#get(int)
	 */
	public final Node getFirstNode() {
		if (nodes.isEmpty()) { return null; }
		return nodes.get(0);
	}

	/**
	 * このツリーの最後のポジションを取得する。
	 * 
	 * @return このツリーの最後のポジション
	 * @see CopyOnWriteArrayList#get(int)
	 */
	public final Node getLastNode() {
		if (nodes.isEmpty()) { return null; }
		return nodes.get(nodes.size() - 1);
	}

	/**
	 * 指定された変化再生位置を検索する。<br>
	 * 変化図内を検索するために、このメソッドは与えられたノードを使用（equalsメソッド）する。
	 * 
	 * @param node
	 *            検索を行うポジション
	 * @return 要素が含まれていない場合-1、子のインデックスを返す
	 */
	public final int indexOfNode(Node node) {
		return nodes.indexOf(node);
	}

	/**
	 * ツリーを親にマージして、このツリーを親から削除する。<br>
	 * ノードと子の変化図は親の末尾に追加される。<br>
	 * 親がない場合、またはこのツリーがツリーコレクションに属している場合、このメソッドは何もしない。
	 */
	public final void mergeIntoParent() {
		if (parent instanceof Collection || parent == null) { return; }
		GameTree tree = (GameTree) parent;
		// Nodes are appended after the parent's own nodes, and children after the parent's
		// children. addNode and addChild re-link them to the parent. This tree itself is then
		// removed from the parent's child list.
		for (Node n : nodes) {
			tree.addNode(n);
		}
		for (GameTree gt : getChildren()) {
			tree.addChild(gt);
		}
		if (parent != null) {
			parent.removeChild(this);
		}
	}

	/**
	 * このツリーを親コンテナ内で一つ前へ移動する。
	 * 
	 * @see GameTreeList#removeChild(GameTree)
	 */
	private void moveLeft() {
		GameTreeList container = parent;
		int index = container.indexOfChild(this);
		// Moving left: with siblings [A,B,C] and this = C (index 2), removal gives [A,B] and
		// insertion at 1 gives [A,C,B]. A tree already first stays put. A container is required,
		// because a null parent fails at indexOfChild.
		if (index > 0) {
			container.removeChild(this);
			container.insert(index - 1, this);
		}
	}

	/**
	 * このツリーを親コンテナ内で一つ後ろへ移動する。
	 * 
	 * @see GameTreeList#addChild(GameTree)
	 */
	private void moveRight() {
		GameTreeList container = parent;
		int index = container.indexOfChild(this);
		// Moving right: with [A,B,C] and this = A (index 0), removal gives [B,C] and insertion at
		// 1 gives [B,A,C]. A tree already last stays put.
		if (index < container.getChildren().size() - 1) {
			container.removeChild(this);
			container.insert(index + 1, this);
		}
	}

	/**
	 * これがツリーコレクションに属するツリーのそれがトップレベルであるならば、trueを返す。
	 * 
	 * @return これがツリーコレクションに属するツリーのそれがトップレベルであるならば、true
	 */
	public final boolean isTopLevel() {
		return parent instanceof Collection;
	}

	/**
	 * ツリーを含む最も上位の変化図を返す。<br>
	 * トップレベルの変化図か、コンテナを持たない変化図で止まる。
	 * 
	 * @return ツリーを含む最も上位の変化図
	 */
	public final GameTree getRoot() {
		GameTree root;
		// Climbs parent links and stops at the first top-level tree or at a tree with no
		// container, whichever comes first.
		for (root = this; !(root.isTopLevel()); root = (GameTree) root.parent) {
			if (root.parent == null) { return root; }
		}
		return root;
	}

	private boolean firstNodeHasFlag() {
		// False when the tree has no nodes, so the call on the first node cannot fail on null.
		if (getFirstNode() != null && getFirstNode().hasPropertyHighlight()) { return true; }
		return false;
	}

	/**
	 * このゲームツリーに属するすべてのノードシーケンスを格納する新しいリストを返す。すべてのノードは定義順に順序付けされる。<br>
	 * ツリーは再帰で走査される。
	 * 
	 * @return このゲームツリーに属するすべてのノードシーケンスを格納する新しいリスト
	 */
	private List<Node> collectAllNodes() {
		// Pre-order: this tree's nodes come first, then each child's full subtree in child order.
		List<Node> ret = new ArrayList<Node>(nodes);
		for (GameTree child : getChildren()) {
			ret.addAll(child.collectAllNodes());
		}
		return ret;
	}

	/**
	 * このゲームツリーに属するすべてのノードを格納する新しいリストを返す。<br>
	 * 各階層で最初の子の変化図（メインライン）は最後に走査される。ツリーは再帰で走査される。
	 * 
	 * @return このゲームツリーに属するすべてのノードを格納するリスト
	 */
	private List<Node> collectMainLineNodes() {
		List<Node> ret = new ArrayList<Node>(nodes);
		if (getChildCount() > 0) {
			List<GameTree> myChildren = new ArrayList<GameTree>(getChildren());
			// With children [M,V1,V2], the subtrees are visited as V1, V2, M, so the first child's
			// nodes end the list.
			GameTree mainTree = myChildren.remove(0);
			myChildren.add(mainTree);
			for (GameTree child : myChildren) {
				ret.addAll(child.collectMainLineNodes());
			}
		}
		return ret;
	}

	/**
	 * Rejects a tree with no nodes, then validates each node and each child recursively. The first
	 * failure propagates and stops the check.
	 */
	@Override
	public final void validate() throws IllegalSgfException {
		if (nodes.isEmpty()) { throw new IllegalSgfException("GameTree is empty."); }
		for (Node n : nodes) {
			n.validate();
		}
		for (GameTree gt : getChildren()) {
			gt.validate();
		}
	}

	/**
	 * Adds one line per element in the same order as toString, with each node's text on its own
	 * line between the opening and closing parentheses.
	 */
	final void appendTo(List<String> lines) {
		lines.add("(");
		for (Node n : nodes) {
			lines.add(n.toString());
		}
		for (GameTree gt : getChildren()) {
			gt.appendTo(lines);
		}
		lines.add(")");
	}

	/**
	 * Builds the same nested text recursively: "(" then each node's text, then each child's text,
	 * then ")". The capacity is only an initial size hint.
	 */
	@Override
	public final String toString() {
		final StringBuilder sb = new StringBuilder(1024);
		sb.append("(");
		for (Node n : nodes) {
			sb.append(n.toString());
		}
		for (GameTree child : getChildren()) {
			sb.append(child.toString());
		}
		sb.append(")");
		return sb.toString();
	}
}
