/*
 * Four board sides, with private helpers that clone the values array or look a constant up by
 * name.
 */
package net.calvavio.board;

public enum Position {
    UPPER, LOWER, LEFT, RIGHT;
    // CHECKSTYLE:OFF
    private static Position[] copyValues() {
        return values().clone();
    }

    private static Position fromName(final String name) {
        return Enum.valueOf(Position.class, name);
    }
    // CHECKSTYLE:ON
}
