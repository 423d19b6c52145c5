/*
 * Enumerates the two stone colors, each holding the one-letter symbol, "B" or "W", that names it.
 */
package net.calvavio.sgf.property.value;

public enum Color {
    BLACK("B"),
    WHITE("W"),
    ;

    private final String symbol;

    Color(String symbol) {
        this.symbol = symbol;
    }

    public final String getSymbol() {
        return this.symbol;
    }

    /**
     * Returns WHITE for BLACK, and BLACK for the other constant.
     */
    private Color opposite() {
        if (this == BLACK) {
            return WHITE;
        }
        return BLACK;
    }
}
