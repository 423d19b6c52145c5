package net.calvavio.sgf.property;

import net.calvavio.sgf.exception.OutOfBoardSizeException;
import net.calvavio.sgf.BoardStoneEditor;

/**
 * an interface to modify board state
 */
public interface PropertyApplier<E extends BoardStoneEditor> {
    /**
     * Writes this property's effect onto the board through the editor, and may throw
     * OutOfBoardSizeException.
     */
    void apply(E editor) throws OutOfBoardSizeException;
}
