/*
 * Exception for invalid SGF content. Each of its four constructors passes its arguments straight
 * to SgfException, and IllegalPropertyException extends it.
 */
package net.calvavio.sgf.exception;

/**
 * 不正なSGFカラムが指定された例外。
 */
public class IllegalSgfException extends SgfException {

    private static final long serialVersionUID = 8515159006600273118L;

    public IllegalSgfException() {
        super();
    }

    public IllegalSgfException(String message, Throwable cause) {
        super(message, cause);
    }

    public IllegalSgfException(String message) {
        super(message);
    }

    public IllegalSgfException(Throwable cause) {
        super(cause);
    }

}
