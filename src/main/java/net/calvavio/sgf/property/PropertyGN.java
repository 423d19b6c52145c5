package net.calvavio.sgf.property;

import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValueSimpleText;

/**
 * Holds a simple-text game-info value and shows it directly as its display text.
 */
public final class PropertyGN extends AbstractPropertySimpleText implements PropertyMarker {
    private static final long serialVersionUID = 1L;

    private static final PropIdent IDENT = PropIdent.of("GN");

    public PropertyGN() {
        super(IDENT);
    }

    public PropertyGN(final String s) throws IllegalPropValueException {
        super(IDENT, s);
    }

    @Override
    public final PropertyType getType() {
        return PropertyType.GAME_INFO;
    }

    /**
     * Returns the stored text unchanged, or the empty string when no value has been set, so
     * callers never receive null from here.
     */
    @Override
    public final String getText() {
        return this.getPropValue() != null ? ((PropValueSimpleText) this.getPropValue())
                .getValue() : "";
    }
}
