/*
 * Combines move playing with direct stone placement in one interface.
 */
package net.calvavio.sgf;

public interface FullBoardEditor extends MoveEditor, BoardStoneEditor {
}
