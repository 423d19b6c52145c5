package net.calvavio.sgf;

import java.util.List;

/**
 * Defines interface for both Collection and GameTree.
 */
public interface GameTreeList {
	/**
	 * The trailing digits are part of the names. The parser adds child trees and drops empty ones
	 * through these.
	 */
	void add2(GameTree gameTree);
	void insert(int index, GameTree gameTree);
	boolean contains2(GameTree gameTree);
	List<GameTree> getChildren();
	GameTree get2(int index);
	int indexOf2(GameTree gameTree);
	void remove2(GameTree gameTree);

	boolean isEmpty2();
	int size2();
}
