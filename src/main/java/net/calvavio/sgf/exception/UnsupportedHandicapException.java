/*
 * Exception for an unsupported handicap. Only the no-argument and message constructors are public;
 * those taking a cause are private to the class.
 */
package net.calvavio.sgf.exception;

/**
 * ハンデが対応していない場合の例外。
 */
public class UnsupportedHandicapException extends SgfException {

    private static final long serialVersionUID = 8160809084889936871L;

    public UnsupportedHandicapException() {
        super();
    }

    private UnsupportedHandicapException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnsupportedHandicapException(String message) {
        super(message);
    }

    private UnsupportedHandicapException(Throwable cause) {
        super(cause);
    }

}
