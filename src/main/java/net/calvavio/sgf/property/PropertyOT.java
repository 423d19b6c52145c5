/*
 * Holds a simple-text value and reports it as game-info data. Parsing and storage come from
 * AbstractPropertySimpleText.
 */
package net.calvavio.sgf.property;

import net.calvavio.sgf.property.value.IllegalPropValueException;

public final class PropertyOT extends AbstractPropertySimpleText implements PropertyMarker {

    private static final long serialVersionUID = 1L;

    private static final PropIdent IDENT = PropIdent.of("OT");

    public PropertyOT() {
        super(IDENT);
    }

    public PropertyOT(String s) throws IllegalPropValueException {
        super(IDENT, s);
    }

    @Override
    public final PropertyType getType() {
        return PropertyType.GAME_INFO;
    }

}
