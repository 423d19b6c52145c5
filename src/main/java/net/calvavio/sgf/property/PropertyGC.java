/*
 * Holds a text value and reports it as game-info data. Parsing and storage come from
 * AbstractPropertyText, and this class supplies only the identifier and the type.
 */
package net.calvavio.sgf.property;

import net.calvavio.sgf.property.value.IllegalPropValueException;

public final class PropertyGC extends AbstractPropertyText implements PropertyMarker {

    private static final long serialVersionUID = 1L;

    private static final PropIdent IDENT = PropIdent.of("GC");

    public PropertyGC() {
        super(IDENT);
    }

    /**
     * The text is checked by the superclass, which may throw IllegalPropValueException.
     */
    public PropertyGC(String s) throws IllegalPropValueException {
        super(IDENT, s);
    }

    @Override
    public final PropertyType getType() {
        return PropertyType.GAME_INFO;
    }

}
