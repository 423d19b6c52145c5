package net.calvavio.sgf;

import java.util.List;

/**
 * Defines interface for both Collection and GameTree.
 */
public interface GameTreeList {
	/**
	 * The parser adds child trees and drops empty ones through these.
	 */
	void addChild(GameTree gameTree);
	void insert(int index, GameTree gameTree);
	boolean containsChild(GameTree gameTree);
	List<GameTree> getChildren();
	GameTree getChild(int index);
	int indexOfChild(GameTree gameTree);
	void removeChild(GameTree gameTree);

	boolean isEmpty();
	int getChildCount();
}
