package net.calvavio.sgf.property.value;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * the abstract class of SimpleText, Text type property value.
 */
public abstract class AbstractPropValueText extends PropValue {

    private static final long serialVersionUID = 1L;

    /**
     * (?s) lets "." match line breaks, so every non-null text passes, the empty string included.
     */
    private static final Pattern anyPattern = Pattern.compile("(?s)^.*$");
    /**
     * Matches one backslash followed by a single line break (CR LF, LF CR, CR or LF), so "a\"
     * followed by CR LF and then "b" becomes "ab".
     */
    private static final Pattern softBreakPattern = Pattern.compile("\\\\(?:\\r\\n|\\n\\r|\\r|\\n)");

    /**
     * Each thread reuses one builder in toSgfString. It only grows, so every use must reset its
     * length first.
     */
    private static final ThreadLocal<StringBuilder> builderCache = new ThreadLocal<StringBuilder>() {
        private StringBuilder newBuilder() {
            return new StringBuilder();
        }

        @Override
        protected final StringBuilder initialValue() {
            return newBuilder();
        }
    };

    /**
     * Remove all of "soft line breaks" from given string, and return it.
     * soft line break: a backslash followed by line break characters.
     * @param inputStr Inputted string.
     * @return logical string
     */
    static String removeSoftBreaks(String inputStr) {
        Matcher m;
        if ((m = softBreakPattern.matcher(inputStr)).find()) {
            inputStr = m.replaceAll("");
        }
        return inputStr;
    }

    /**
     * remove all of unnecessary escaping.
     * @param inputStr Inputted string
     * @return unescaped string
     */
    static String unescape(String inputStr) {
        StringBuilder sb = new StringBuilder();
        CharacterIterator it = new StringCharacterIterator(inputStr);
        boolean escaping = false;
        for (char ch = it.first(); ch != CharacterIterator.DONE; ch = it.next()) {
            // A backslash is dropped unless the character before it was itself an escaping
            // backslash. For example, a two-backslash pair becomes one backslash, "\]" becomes
            // "]", and a lone trailing backslash vanishes.
            if ((escaping = ((ch == '\\') && !escaping))) {
                continue;
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    public AbstractPropValueText(String inputStr) throws IllegalPropValueException {
        // Whitespace is kept here, unlike the other value types, which strip it.
        super(inputStr, false);
    }

    @Override
    final Pattern getPattern() {
        return anyPattern;
    }

    /**
     * Returns escaped SGF string, which may contain "soft line break".
     * @param composed whether ':' has to be escaped as well.
     * @return Serialized string.
     */
    @Override
    public final String toSgfString(boolean composed) {
        // The length reset is required because the same builder still holds the output of the
        // previous call on this thread.
        StringBuilder sb = builderCache.get();
        sb.setLength(0);
        CharacterIterator it = new StringCharacterIterator(this.getValue());
        for (char ch = it.first(); ch != CharacterIterator.DONE; ch = it.next()) {
            if (needsEscape(ch, composed)) {
                sb.append('\\');
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * "]" and "\" are always escaped. ":" is escaped only inside a composed value, where it
     * separates the halves, so "a:b]" is written as "a\:b\]".
     */
    private static boolean needsEscape(char ch, boolean composed) {
        return (ch == ']' || ch == '\\' || (composed && ch == ':'));
    }
}
