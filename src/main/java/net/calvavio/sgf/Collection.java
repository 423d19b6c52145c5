package net.calvavio.sgf;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.calvavio.sgf.exception.IllegalSgfException;

/**
 * ツリーコレクション（トップ変異系統樹）<br>
 * すべてのSGFファイルは、1つ以上の変化図で構成されたコレクションであり、<br>
 * 個々の変化図でコレクション内の他の全ての変化図からは独立した棋譜記録を意味する。
 * 
 * @see GameTree
 */
public final class Collection extends AbstractGameTreeContainer implements Iterable<GameTree> {

	private static final long	serialVersionUID	= 1L;

	/**
	 * 変化図のコレクション（トップ変異系統樹）を返す。<br>
	 * 再帰的にすべての変化図をコピーする。
	 * 
	 * @param collection
	 *            a collection of game tree to be copied
	 * @throws NullPointerException
	 *             if {@code collection} is null
	 */
	private static Collection copyOf(Collection collection) {
		// Each tree is deep-copied, so the result shares no GameTree with the source.
		if (collection == null) { throw new NullPointerException("collection is null."); }
		Collection col = new Collection();
		for (GameTree gt : collection) {
			col.addChild(GameTree.deepCopy(gt));
		}
		return col;
	}

	/**
	 * コレクションから全ての変化図を削除する。
	 * 
	 * @see List#clear
	 */
	public final void clear() {
		// Clears the list without clearing the trees' container links, unlike removeChild.
		getChildren().clear();
	}

	/**
	 * このコレクションが空である場合にtrueを返す。
	 * 
	 * @return このコレクションが空の場合true
	 * @see List#isEmpty
	 */
	@Override
	public final boolean isEmpty() {
		return getChildren().isEmpty();
	}

	private int getTreeCount() {
		return getChildren().size();
	}

	/**
	 * 変化図に対するイテレータ（反復子:Iterator interface）を返す。
	 * 
	 * @return 変化図に対するイテレータ
	 * @see List#iterator
	 */
	@Override
	public final Iterator<GameTree> iterator() {
		return getChildren().iterator();
	}

	@Override
	public final void validate() throws IllegalSgfException {
		// A collection needs at least one game tree. An empty one fails before any tree is
		// checked.
		if (getChildren().isEmpty()) { throw new IllegalSgfException("Collection is empty."); }
		for (GameTree gt : this) {
			gt.validate();
		}
	}

	final List<String> collectLines() {
		final List<String> lines = new ArrayList<String>();
		for (GameTree gt : this) {
			// Each tree adds "(", its nodes, its variations and ")" as separate lines.
			gt.appendTo(lines);
		}
		return lines;
	}

	/**
	 * このコレクションの文字列表現です。
	 * 
	 * @see GameTree#toString()
	 * @see Node#toString()
	 */
	@Override
	public final String toString() {
		// The argument is only the initial capacity. Longer output still grows the builder.
		final StringBuilder sb = new StringBuilder(4096);
		for (GameTree gt : this) {
			sb.append(gt.toString());
		}
		return sb.toString();
	}
}
