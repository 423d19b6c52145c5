/*
 * Holds an ordered, lazily created list of child game trees and keeps each child's container link
 * in step with list membership: adding or inserting points the link at this container, and
 * removing clears it. The list is transient and is serialized by hand as a count followed by each
 * tree. Reading it back restores each tree's link. getChild returns null instead of throwing when
 * the index is out of range.
 */
package net.calvavio.sgf;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

public abstract class AbstractGameTreeContainer implements Serializable, GameTreeList, SgfValidatable {

	private static final long		serialVersionUID	= 1L;

	/**
	 * Transient and created on first use by getChildren, so callers go through getChildren rather
	 * than this field.
	 */
	private transient List<GameTree>	children;

	/**
	 * Reads back exactly what writeObject wrote: an int count, then that many GameTree objects.
	 * Each one is re-linked to this container because the link is not serialized. Read failures
	 * are logged and rethrown unchecked.
	 */
	private void readObject(ObjectInputStream in) {
		try {
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				final GameTree gt = (GameTree) in.readObject();
				gt.setContainer(this);
				getChildren().add(gt);
			}
		} catch (ClassNotFoundException e) {
			Logger.getLogger(getClass().getName()).warning(e.getMessage());
			throw new IllegalStateException(e);
		} catch (IOException e) {
			Logger.getLogger(getClass().getName()).warning(e.getMessage());
			throw new IllegalStateException(e);
		}
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		// An absent or empty list writes a count of 0, so reading back creates no children.
		if (children == null || children.isEmpty()) {
			out.writeInt(0);
		} else {
			out.writeInt(getChildren().size());
			for (GameTree gt : getChildren()) {
				out.writeObject(gt);
			}
		}
	}

	/**
	 * 変化図を追加する。
	 * 
	 * @param gameTree
	 *            追加する変化図
	 */
	@Override
	public final void addChild(GameTree gameTree) {
		// The link is set before insertion, so a tree already in the list never has a stale
		// container.
		gameTree.setContainer(this);
		getChildren().add(gameTree);
	}

	/**
	 * このコンテナの指定された位置に変化図を追加する。
	 * 
	 * @param location
	 *            追加する位置
	 * @param gameTree
	 *            追加する変化図
	 */
	@Override
	public final void insert(int location, GameTree gameTree) {
		gameTree.setContainer(this);
		// location may range from 0 to the current size; CopyOnWriteArrayList throws
		// IndexOutOfBoundsException outside that range.
		getChildren().add(location, gameTree);
	}

	/**
	 * 変化図の子を調べる。
	 * 
	 * @param gameTree
	 *            検索する変化図
	 * @return 指定された変化図を含む場合true
	 * @see CopyOnWriteArrayList#contains
	 */
	@Override
	public final boolean containsChild(GameTree gameTree) {
		return getChildren().contains(gameTree);
	}

	/**
	 * 変化図の子を得る。
	 * 
	 * @return 変化図の子
	 */
	@Override
	public final List<GameTree> getChildren() {
		if (children == null) {
			children = new CopyOnWriteArrayList<GameTree>();
		}
		return children;
	}

	/**
	 * 指定されたインデックスの変化図を取得する。
	 * 
	 * @param location
	 *            変化図インデックス
	 * @return 指定されたインデックスの変化図。範囲外の場合はnull
	 * @see CopyOnWriteArrayList#get
	 */
	@Override
	public final GameTree getChild(int location) {
		// Bounds check instead of an exception: with 3 children, locations 0 to 2 return a tree,
		// while 3 or -1 return null. With no children the upper bound is -1, so every location
		// returns null.
		if (location >= 0 && location <= getChildren().size() - 1) {
			return getChildren().get(location);
		}
		return null;
	}

	/**
	 * 指定された変化図のインデックスを取得する。
	 * 
	 * @param gameTree
	 *            検索を行う変化図
	 * @return 要素が含まれていない場合-1 -子要素のインデックスを返す
	 * @see CopyOnWriteArrayList#indexOf
	 */
	@Override
	public final int indexOfChild(GameTree gameTree) {
		return getChildren().indexOf(gameTree);
	}

	/**
	 * このコンテナから指定された変化図を削除する。まず変化図のコンテナを解除してから削除する。
	 * 
	 * @param gameTree
	 *            削除する変化図
	 */
	@Override
	public final void removeChild(GameTree gameTree) {
		// The link is cleared even if the tree was not in this list.
		gameTree.setContainer((GameTreeList) null);
		getChildren().remove(gameTree);
	}

	/**
	 * このコンテナの変化図の数を取得する。
	 * 
	 * @return このコンテナ内の変化図の数
	 */
	@Override
	public final int getChildCount() {
		return getChildren().size();
	}
}
