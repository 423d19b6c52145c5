package net.calvavio.sgf.property;

import net.calvavio.sgf.MoveEditor;
import net.calvavio.sgf.exception.IllegalMoveException;

/**
 * Implemented by properties that stand for a move and can apply it to an editor.
 */
public interface MoveApplier {
	/**
	 * Plays the move of a property.
	 *
	 * @param movePlayer the object which the move is applied to.
	 */
	void play(MoveEditor movePlayer) throws IllegalMoveException;
}
