/*
 * Game-info property CP holds one simple-text value and reports its type as GAME_INFO. Storage and
 * parsing come from AbstractPropertySimpleText.
 */
package net.calvavio.sgf.property;

import net.calvavio.sgf.property.value.IllegalPropValueException;

/**
 * game-info
 * SimpleText
 */
public final class PropertyCP extends AbstractPropertySimpleText implements PropertyMarker {

    private static final long serialVersionUID = 1L;
    private static final PropIdent ident = PropIdent.of("CP");

    public PropertyCP() {
        super(ident);
    }

    public PropertyCP(String value) throws IllegalPropValueException {
        super(ident, value);
    }

    @Override
    public final PropertyType getType() {
        return PropertyType.GAME_INFO;
    }


}
