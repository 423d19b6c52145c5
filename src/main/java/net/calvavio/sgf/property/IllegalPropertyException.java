/*
 * Exception for a property that fails validation. For example, AbstractPropertyAddStone.validate
 * throws it when no value is set; all four constructors delegate to IllegalSgfException.
 */
package net.calvavio.sgf.property;

import net.calvavio.sgf.exception.IllegalSgfException;

/**
 * 無効プロパティの場合の例外。
 */
public class IllegalPropertyException extends IllegalSgfException {

    private static final long serialVersionUID = 1L;

    public IllegalPropertyException() {
        super();
    }

    public IllegalPropertyException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public IllegalPropertyException(Throwable throwable) {
        super(throwable);
    }

    public IllegalPropertyException(String message) {
        super(message);
    }

}
