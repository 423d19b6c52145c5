package net.calvavio.sgf.property.value;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.regex.Pattern;

/**
 * a composed property value class.
 *
 * @param <T> type of the first value
 * @param <S> type of the second value
 */
public class PropValueComposed<T extends PropValue, S extends PropValue> extends PropValue {

    private static final long serialVersionUID = 1L;
    /**
     * With find(), this matches every string, so checking is left to the types of the two halves.
     */
    private static final Pattern pattern = Pattern.compile(".*(:)?.*");
    private final T first;
    private final S second;

    /**
     * split properties value.
     * if inputStr is null, both of the item represents null.
     * if inputStr does not contains ":", it represents both values are same.
     * @param inputStr a string of property.
     * @return an array of the first and the second value.
     */
    public static String[] split(String inputStr) {

        if (inputStr == null) {
            return new String[]{null, null};
        }

        // With no colon at all, both halves are the same string, so "dd" gives ["dd", "dd"].
        if (!inputStr.contains(":")) {
            return new String[]{inputStr, inputStr};
        }

        String[] str = new String[2];

        final StringBuilder sb = new StringBuilder();
        CharacterIterator it = new StringCharacterIterator(inputStr);
        boolean escape = false;
        boolean parsingFirst = true;
        for (char ch = it.first(); ch != CharacterIterator.DONE; ch = it.next()) {
            // Only the first unescaped colon splits, and escape characters are kept. For example,
            // "a\:b:c:d" gives ["a\:b", "c:d"].
            if (!escape && (ch == ':') && parsingFirst) {
                str[0] = sb.toString();
                parsingFirst = false;
                sb.setLength(0);
                continue;
            } else {
                escape = ((ch == '\\') && !escape);
                sb.append(ch);
            }
        }

        // When every colon is escaped, both halves get the whole string.
        if (parsingFirst) {
            str[0] = sb.toString();
        }

        str[1] = sb.toString();

        return str;
    }

    public PropValueComposed(T first, S second) throws IllegalPropValueException {
        // The stored value is escaped text. Equal halves are written once, otherwise both halves
        // are escaped with ':' and joined, as in "3:5".
        super((first.getValue().equals(second.getValue()))
                      ? first.getEscapedValue()
                      : (first.toSgfString(true) + ":" + second.toSgfString(true))
        );

        this.first = first;
        this.second = second;
    }

    @Override
    final Pattern getPattern() {
        return pattern;
    }

    @Override
    public String getEscapedValue() {
        PropValueComposed self = this;
        final String v1 = self.first.toSgfString(true);
        PropValueComposed self1 = this;
        // if both objects are same, the second is omitted.
        String s;
        // With no second half, only the first is written.
        if (self1.second == null) {
            s = null;
        } else {
            PropValueComposed self2 = this;
            s = self2.second.toSgfString(true);
        }
        final String v2 = s;
        // Equal serialized halves collapse, so "aa:aa" is written as "aa".
        if (v1.equals(v2) || (v2 == null)) {
            return v1;
        } else {
            return v1 + ":" + v2;
        }
    }

    public final T getFirst() {
        return this.first;
    }

    public final S getSecond() {
        return this.second;
    }
}
