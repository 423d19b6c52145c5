/*
 * Unchecked exception, since it extends IllegalArgumentException. PropIdent throws it with the
 * offending text, or "null", as its message. Only the no-argument and message constructors are
 * public.
 */
package net.calvavio.sgf.property;

/**
 * 不正な{@linkplain net.calvavio.sgf.property.PropIdent プロパティ識別子}が
 * 指定された例外。
 * 
 * @see net.calvavio.sgf.property.PropIdent
 */
public class IllegalPropIdentException extends IllegalArgumentException {

    private static final long serialVersionUID = 1L;


    public IllegalPropIdentException() {
        super();
    }

    private IllegalPropIdentException(String message, Throwable cause) {
        super(message, cause);
    }

    private IllegalPropIdentException(Throwable cause) {
        super(cause);
    }

    public IllegalPropIdentException(String message) {
        super(message);
    }

}
