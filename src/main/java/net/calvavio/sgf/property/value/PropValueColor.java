package net.calvavio.sgf.property.value;

import java.util.regex.Pattern;

/**
 * color type value class. (B | W)
 */
public final class PropValueColor extends PropValue {

    private static final long serialVersionUID = 1L;
    /**
     * Whitespace is stripped before matching, so " B " is accepted and stored as "B". Lower-case
     * letters are rejected.
     */
    private static final Pattern pattern = Pattern.compile("^([BW])$");

    public PropValueColor(String inputStr) throws IllegalPropValueException {
        super(inputStr);
    }

    public PropValueColor(Color color) throws IllegalPropValueException {
        this(color.getSymbol());
    }

    @Override
    final Pattern getPattern() {
        return pattern;
    }

    /**
     * Get color of this value.
     * Any value other than "B" is treated as white.
     * @return Color.
     */
    public final Color getColor() {
        // Validation allows only B or W, so the else branch is always W.
        if (this.getValue().equals("B")) {
            return Color.BLACK;
        } else {
            return Color.WHITE;
        }
    }
}
