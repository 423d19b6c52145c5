/*
 * Holds an SGF number value: an optional + or - sign followed by digits, parsed to an int and
 * checked against an inclusive range. The base class strips whitespace before validation. The
 * static block builds 0 through 4 once, and of(int) hands those out again. of(String) parses
 * first, so "3" yields the cached instance, and it falls back to the public string constructor
 * when parsing fails.
 */
package net.calvavio.sgf.property.value;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * number type value class.
 */
public final class PropValueNumber extends PropValue {

    private static final long serialVersionUID = 1L;
    private static final Pattern pattern = Pattern.compile("^([+\\-])?([0-9]+)$");
    private static final int CACHE_SIZE = 5;
    private static final PropValueNumber[] cache = new PropValueNumber[CACHE_SIZE];

    static {
        final PropValueNumber[] num = new PropValueNumber[]{null, null, null, null, null,};

        try {
            for (int i = 0; i < CACHE_SIZE; i++) {
                num[i] = new PropValueNumber(i);
            }
        } catch (IllegalPropValueException e) {
            e.printStackTrace();
        }

        System.arraycopy(num, 0, cache, 0, CACHE_SIZE);
    }

    public static PropValueNumber of(int i) throws IllegalPropValueException {
        // Only 0 to 4 come from the cache; negative or larger values get a new object on every
        // call.
        if ((i >= 0) && (i < CACHE_SIZE)) {
            return cache[i];
        }
        return new PropValueNumber(i);
    }

    public static PropValueNumber of(String s) throws IllegalPropValueException {
        if (s == null) {
            throw new IllegalPropValueException("Value is null.");
        }
        try {
            int i = Integer.parseInt(s);
            return of(i);
        } catch (NumberFormatException e) {
            return new PropValueNumber(s);
        }
    }

    private final int intValue;

    private PropValueNumber(int value) throws IllegalPropValueException {
        this(String.valueOf(value));
    }

    public PropValueNumber(String inputStr) throws IllegalPropValueException {
        this(inputStr, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    private PropValueNumber(int value, int rangeFrom, int rangeTo) throws IllegalPropValueException {
        this(String.valueOf(value), rangeFrom, rangeTo);
    }

    private PropValueNumber(String inputStr, int rangeFrom, int rangeTo) throws IllegalPropValueException {
        super(inputStr);

        Matcher m;
        m = pattern.matcher(this.getValue());
        // find() succeeds here because super has already validated the same value against this
        // pattern; without the call, group() would throw IllegalStateException.
        m.find();
        final String sign =  m.group(1);
        // For "-5", group 2 is "5", and the minus sign is put back in front of it before parsing.
        final String signed = ((sign != null) && sign.equals("-")) ? "-" + m.group(2) : m.group(2);
        int i;
        try {
            i = Integer.parseInt(signed);
        } catch (NumberFormatException e) {
            throw new IllegalPropValueException(
                    this.getValue() + " (range: " + rangeFrom + " - " + rangeTo + ")"
            );
        }

        this.intValue = i;

        // Both bounds are inclusive. The public constructor passes the full int range, so this
        // check can only fail for callers of the private range constructors.
        if ((this.intValue < rangeFrom) || (this.intValue > rangeTo)) {
            throw new IllegalPropValueException(
                    this.getValue() + " (range: " + rangeFrom + " - " + rangeTo + ")"
            );
        }
    }

    @Override
    final Pattern getPattern() {
        return pattern;
    }

    public final int getIntValue() {
        return this.intValue;
    }
}
