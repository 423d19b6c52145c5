/*
 * Checked root of the SGF exceptions; its four constructors pass message and cause straight to
 * Exception, so one catch clause covers the whole family.
 */
package net.calvavio.sgf.exception;

/**
 * SGFに関する例外の基底クラス。
 */
public class SgfException extends Exception {

    private static final long serialVersionUID = 1L;

    public SgfException() {
        super();
    }

    public SgfException(String message, Throwable cause) {
        super(message, cause);
    }

    public SgfException(String message) {
        super(message);
    }

    public SgfException(Throwable cause) {
        super(cause);
    }

}
