/*
 * Holds a player-related text value; parsing, storage and type all come from
 * AbstractPropertyPlayer.
 */
package net.calvavio.sgf.property;

import net.calvavio.sgf.property.value.IllegalPropValueException;

public final class PropertyPB extends AbstractPropertyPlayer implements PropertyMarker {

    private static final long serialVersionUID = 1L;

    private static final PropIdent IDENT = PropIdent.of("PB");

    public PropertyPB() {
        super(IDENT);
    }

    public PropertyPB(String s) throws IllegalPropValueException {
        super(IDENT, s);
    }

}
