/*
 * Game-info property EV holds one simple-text value and reports its type as GAME_INFO. Its display
 * text is that value exactly as stored.
 */
package net.calvavio.sgf.property;

import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValueSimpleText;

/**
 * game-info
 * SimpleText
 */
public final class PropertyEV extends AbstractPropertySimpleText implements PropertyMarker {

    private static final long serialVersionUID = 1L;
    private static final PropIdent ident = PropIdent.of("EV");

    public PropertyEV() {
        super(ident);
    }

    public PropertyEV(String value) throws IllegalPropValueException {
        super(ident, value);
    }

    @Override
    public final PropertyType getType() {
        return PropertyType.GAME_INFO;
    }

    @Override
    public final String getText() {
        // Returns the stored text as it is, or an empty string when no value is set.
        return getPropValue() != null ? ((PropValueSimpleText) getPropValue()).getValue() : "";
    }


}
