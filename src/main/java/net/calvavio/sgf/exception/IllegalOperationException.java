/*
 * Checked SgfException with a single message-only constructor, so each instance carries a
 * description but no cause.
 */
package net.calvavio.sgf.exception;

/**
 * SGFに対して行えない操作が要求された場合の例外。
 */
public class IllegalOperationException extends SgfException {

    private static final long serialVersionUID = 1L;

    public IllegalOperationException(String message) {
        super(message);
    }

}
