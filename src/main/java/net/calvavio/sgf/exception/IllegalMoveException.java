/*
 * Checked SgfException built from a message alone; it holds no cause and no extra fields.
 */
package net.calvavio.sgf.exception;

/**
 * 着手が不正な場合(着手禁止点、自殺手、コウ)の例外。
 */
public class IllegalMoveException extends SgfException {

    private static final long serialVersionUID = 1L;

    public IllegalMoveException(String message) {
        super(message);
    }

}
