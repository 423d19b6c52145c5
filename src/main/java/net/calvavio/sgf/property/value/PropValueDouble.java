/*
 * Holds an SGF double value, which accepts only "1" or "2". The static block builds exactly two
 * instances, and callers share them. of(String) trims its input and returns ONE or TWO, throwing
 * for anything else. of(int) goes through the decimal string, so of(3) is rejected the same way as
 * "3".
 */
package net.calvavio.sgf.property.value;

import java.util.regex.Pattern;

/**
 * double type value class. (1 | 2)
 */
public final class PropValueDouble extends PropValue {

    private static final long serialVersionUID = 1L;
    private static final Pattern pattern = Pattern.compile("^([12])$");
    private static final PropValueDouble ONE;
    private static final PropValueDouble TWO;

    private int intValue;

    static {
        PropValueDouble one = null, two = null;
        try {
            one = new PropValueDouble("1");
            two = new PropValueDouble("2");
            // The private constructor leaves intValue at 0, so the numeric value is filled in here
            // after construction.
            one.intValue = 1;
            two.intValue = 2;
        } catch (IllegalPropValueException e) {
            e.printStackTrace();
        }
        ONE = one;
        TWO = two;
    }

    /**
     * Null is rejected here before trim() is called, and it gets the same message as any other
     * value that is not 1 or 2.
     */
    public static PropValueDouble of(String inputStr) throws IllegalPropValueException {
        if (inputStr == null) {
            throw new IllegalPropValueException("PropValue must be 1 or 2.");
        } else if (inputStr.trim().equals("1")) {
            return ONE;
        } else if (inputStr.trim().equals("2")) {
            return TWO;
        } else {
            throw new IllegalPropValueException("PropValue must be 1 or 2.");
        }
    }

    public static PropValueDouble of(int i) throws IllegalPropValueException {
        return of(String.valueOf(i));
    }

    private PropValueDouble(String inputStr) throws IllegalPropValueException {
        super(inputStr);
    }

    @Override
    final Pattern getPattern() {
        return pattern;
    }

    public final int getIntValue() {
        return this.intValue;
    }

    private boolean isTwo() {
        if (this.intValue == 2) {
            return true;
        } else {
            return false;
        }
    }
}
// end of class.
