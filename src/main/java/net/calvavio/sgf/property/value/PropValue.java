package net.calvavio.sgf.property.value;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calvavio.sgf.SgfValidatable;

/**
 * This is a base class for property values.
 */
public abstract class PropValue implements Serializable, Comparable, SgfValidatable {

    private static final long serialVersionUID = 1L;
    private final String value;

    PropValue(String inputStr) throws IllegalPropValueException {
        this(inputStr, true);
    }

    PropValue(String inputStr, boolean removeWhiteSpace) throws IllegalPropValueException {
        // With stripping on, whitespace is removed anywhere, so " 1 2 " becomes "12". A null input
        // with stripping on fails in replaceAll before validate ever sees it.
        this.value = removeWhiteSpace ? inputStr.replaceAll("\\s", "") : inputStr;
        // This runs inside the base constructor, before subclass fields are set, so getPattern
        // must return only static patterns.
        this.validate();
    }

    abstract Pattern getPattern();

    @Override
    public void validate() throws IllegalPropValueException {
        if (this.value == null) {
            throw new IllegalPropValueException("PropValue is null.");
        }

        Matcher matcher;
        // find() is used, not matches(), so a pattern must carry its own ^ and $ anchors to reject
        // extra characters.
        if (!(matcher = this.getPattern().matcher(this.value)).find()) {
            throw new IllegalPropValueException(this.value);
        }
    }

    /**
     * Get raw string of this property value.
     * Raw string does not includes escape character.
     * @return inputted string
     */
    public final String getValue() {
        return this.value;
    }

    /**
     * Get properly escaped string.
     * @return escaped string, which may contain soft line break.
     */
    public String getEscapedValue() {
        return this.toSgfString(false);
    }

    /**
     * serialize value into SGF formatted string.
     * @param composed whether it is composed type or not.
     * @return serialized string.
     */
    public String toSgfString(boolean composed) {
        return this.value;
    }

    private int compareRaw(PropValue o) {
        return this.value.compareTo(o.value);
    }

    /**
     * Ordering is by raw string only, so "10" sorts before "9". Casting a non-PropValue throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        final PropValue other = (PropValue) o;
        PropValue value1 = this;
        return value1.value.compareTo(other.value);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // The exact class must match, so values of different types with the same string are never
        // equal.
        if (this.getClass() != obj.getClass()) {
            return false;
        }

        final PropValue other = (PropValue) obj;
        return this.value.equals(other.value);
    }

    @Override
    public int hashCode() {
        // This agrees with equals, since both depend only on the raw string.
        return this.value.hashCode();
    }

    /**
     * return expression of PropValue.
     * property value is surrounded by []. and contains escape character if necessary.
     * @return string of this value.
     */
    @Override
    public String toString() {
        // For example, a value a]b prints as "[a\]b]".
        return "[" + this.getEscapedValue() + "]";
    }
}
