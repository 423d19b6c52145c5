/*
 * Holds an SGF point value: either two letters or the empty string. Letters a-z map to coordinates
 * 1-26 and A-Z map to 27-52. Instances are shared through a static map keyed by the raw input
 * string, so repeated text returns the same object. of(int, int) and of(Point) convert coordinates
 * back to letters and then go through that map. The empty string yields a value with no Point, for
 * which getX and getY return -1.
 */
package net.calvavio.sgf.property.value;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calvavio.sgf.Point;

/**
 * point type value class.
 */
public final class PropValuePoint extends PropValue {

    private static final long serialVersionUID = 1L;
    private static final Pattern pattern = Pattern.compile("^([a-zA-Z]{2})?$");
    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final Map<String, PropValuePoint> cache = new HashMap<String, PropValuePoint>();

    public static PropValuePoint of(String inputStr) throws IllegalPropValueException {
        if (inputStr == null) {
            throw new IllegalPropValueException("null");
        }

        PropValuePoint pvp;
        if (cache.containsKey(inputStr)) {
            pvp = cache.get(inputStr);
        } else {
            pvp = new PropValuePoint(inputStr);
            // An entry is stored only after the constructor succeeds, so invalid text is never
            // cached and throws again on each call.
            cache.put(inputStr, pvp);
        }
        return pvp;
    }

    private static PropValuePoint of(char x, char y) throws IllegalPropValueException {
        return of(String.valueOf(x) + String.valueOf(y));
    }

    public static PropValuePoint of(int x, int y) throws IllegalPropValueException {
        // Indexes outside 1 to 52 become '-', which the pattern rejects, so of(0, 1) builds "-a"
        // and throws IllegalPropValueException.
        char xChar = indexToLetter(x);
        char yChar = indexToLetter(y);
        return of(xChar, yChar);
    }

    public static PropValuePoint of(Point p) throws IllegalPropValueException {
        if (p == null) {
            throw new IllegalPropValueException("null");
        }
        return of(p.x, p.y);
    }

    private static int letterToIndex(String s) {
        int index = -1;
        if ((s != null) && (s.length() == 1) && ALPHABET.contains(s)) {
            // Indexes are one-based: "a" gives 1, "z" gives 26 and "A" gives 27. Any other input
            // leaves -1.
            index = ALPHABET.indexOf(s) + 1;
        }
        return index;
    }

    /**
     * Uses the same two-letter decoding as the constructor and returns null for input of any other
     * length.
     */
    private static Point parsePoint(String s) {
        final Matcher m = pattern.matcher(s);
        if ((s.length() == 2) && m.find()) {
            final int x = letterToIndex(s.substring(0, 1));
            final int y = letterToIndex(s.substring(1, 2));
            return Point.of(x, y);
        }
        return null;
    }

    private static char indexToLetter(int i) {
        if ((i > 0) && (i <= ALPHABET.length())) {
            // Inverse of letterToIndex: 1 gives 'a', 27 gives 'A' and 52 gives 'Z'.
            return ALPHABET.charAt(i - 1);
        }
        return '-';
    }

    private final Point point;

    private PropValuePoint(String inputStr) throws IllegalPropValueException {
        super(inputStr);
        final String s = inputStr;
        final Matcher matcher = pattern.matcher(s);
        // Only a two-letter input gets a Point. The empty input, which the pattern also allows,
        // leaves point null.
        point = ((s.length() == 2) && matcher.find()) ?
                        Point.of(letterToIndex(s.substring(0, 1)), letterToIndex(s.substring(1, 2))) :
                        null;
    }

    public final Point getPoint() {
        return point;
    }

    public final int getX() {
        return (point != null) ? point.x : -1;
    }

    public final int getY() {
        return (point != null) ? point.y : -1;
    }

    /**
     * With useFf4 true, the empty value counts as a pass; otherwise only "tt" does.
     */
    private boolean isPass(boolean useFf4) {
        if (useFf4) {
            return this.getValue().isEmpty();
        } else {
            return this.getValue().equals("tt");
        }
    }

    @Override
    final Pattern getPattern() {
        return pattern;
    }
}
