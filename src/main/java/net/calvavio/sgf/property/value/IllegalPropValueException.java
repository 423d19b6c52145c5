package net.calvavio.sgf.property.value;

import net.calvavio.sgf.property.IllegalPropertyException;

/**
 * This exception is thrown when invalid string is passed to PropValue family class.
 */
public class IllegalPropValueException extends IllegalPropertyException {

    /**
     * This class extends IllegalPropertyException, so a handler for that type also catches value
     * errors thrown from the PropValue constructors.
     */
    private static final long serialVersionUID = 1L;

    /**
     * constructor method with no parameter.
     */
    public IllegalPropValueException() {
    }

    /**
     * Thrown with passed message and Throwable.
     * @param message a message of the exception.
     * @param throwable a Throwable to be passed.
     */
    private IllegalPropValueException(String message, Throwable throwable) {
        super(message, throwable);
    }

    /**
     * Thrown with passed Throwable.
     * @param throwable a Throwable to be passed.
     */
    private IllegalPropValueException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Thrown with passed message.
     * @param message a message of the exception.
     */
    public IllegalPropValueException(String message) {
        super(message);
    }
}
