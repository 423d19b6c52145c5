/*
 * Lists the board interaction modes, each holding a short label string and a factory for a click
 * handler. The move, setup and markup modes use SGF property identifiers as labels (B, W, AB, TR,
 * TW and so on), while READ_ONLY, CLEAR and COUNTING use plain words. Every constant overrides
 * createClickHandler with a body that returns null, so any caller must handle a null handler.
 */
package net.calvavio.board;

import net.calvavio.clickhandler.ClickHandler;

public enum PlayMode {

    /**
     * Returns null, as every other constant below does, so no mode yields a handler.
     */
    READ_ONLY("ReadOnly") {
        @Override
        public final ClickHandler createClickHandler() {
            return null;
        }
    },

    MOVE_BLACK("B") {
        @Override
        public final ClickHandler createClickHandler() {
            return null;
        }
    },
    MOVE_WHITE("W") {
        @Override
        public final ClickHandler createClickHandler() {
            return null;
        }
    },
    ADD_BLACK("AB") {
        @Override
        public final ClickHandler createClickHandler() {
            return null;
        }
    },
    ADD_EMPTY("AE") {
        @Override
        public final ClickHandler createClickHandler() {
            return null;
        }
    },
    ADD_WHITE("AW") {
        @Override
        public final ClickHandler createClickHandler() {
            return null;
        }
    },
    ARROW("AR") {
        @Override
        public final ClickHandler createClickHandler() {
            return null;
        }
    },
    CIRCLE("CR") {
        @Override
        public final ClickHandler createClickHandler() {
            return null;
        }
    },
    DIM("DD") {
        @Override
        public final ClickHandler createClickHandler() {
            return null;
        }
    },
    LABEL("LB") {
        @Override
        public final ClickHandler createClickHandler() {
            return null;
        }
    },
    LINE("LN") {
        @Override
        public final ClickHandler createClickHandler() {
            return null;
        }
    },
    CROSS("MA") {
        @Override
        public final ClickHandler createClickHandler() {
            return null;
        }
    },
    SELECTED("SL") {
        @Override
        public final ClickHandler createClickHandler() {
            return null;
        }
    },
    SQUARE("SQ") {
        @Override
        public final ClickHandler createClickHandler() {
            return null;
        }
    },
    TRIANGLE("TR") {
        @Override
        public final ClickHandler createClickHandler() {
            return null;
        }
    },
    TERRITORY_BLACK("TB") {
        @Override
        public final ClickHandler createClickHandler() {
            return null;
        }
    },
    TERRITORY_WHITE("TW") {
        @Override
        public final ClickHandler createClickHandler() {
            return null;
        }
    },

    CLEAR("Clear") {
        @Override
        public final ClickHandler createClickHandler() {
            return null;
        }
    },

    COUNTING("Counting") {
        @Override
        public final ClickHandler createClickHandler() {
            return null;
        }
    };

    // CHECKSTYLE:OFF
    private static PlayMode[] copyValues() {
        // values() already returns a fresh array on each call, and the clone makes a second copy,
        // so a caller can change the result without touching the enum.
        return values().clone();
    }

    /**
     * Looks a constant up by its name, such as "MOVE_BLACK", not by its label, such as "B";
     * Enum.valueOf throws IllegalArgumentException for an unknown name and NullPointerException
     * for null.
     */
    private static PlayMode fromName(final String name) {
        return Enum.valueOf(PlayMode.class, name);
    }

    // CHECKSTYLE:ON
    private final String label;

    /**
     * The identifier is stored as the label only; neither lookup helper reads it.
     */
    PlayMode(final String ident) {
        this.label = ident;
    }

    private String getLabel() {
        return label;
    }

    /**
     * Declared abstract, so every constant must give its own body, and a new constant without one
     * will not compile.
     */
    public abstract ClickHandler createClickHandler();

}
