/*
 * Exception for a point outside the board. Only the no-argument constructor is public, so callers
 * outside the class cannot attach a message or cause.
 */
package net.calvavio.sgf.exception;

/**
 * Point値が盤外の場合に発生する例外。
 */
public class OutOfBoardSizeException extends SgfException {

    private static final long serialVersionUID = -6208958402646301031L;

    public OutOfBoardSizeException() {
        super();
    }

    private OutOfBoardSizeException(String message, Throwable cause) {
        super(message, cause);
    }

    private OutOfBoardSizeException(String message) {
        super(message);
    }

    private OutOfBoardSizeException(Throwable cause) {
        super(cause);
    }

}
