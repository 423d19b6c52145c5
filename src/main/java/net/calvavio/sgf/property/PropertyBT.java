/*
 * Game-info property BT holds one simple-text value. Beyond its identifier, all of its behaviour
 * comes from AbstractPropertyTeam.
 */
package net.calvavio.sgf.property;

import net.calvavio.sgf.property.value.IllegalPropValueException;

/**
 * game-info
 * SimpleText
 */
public final class PropertyBT extends AbstractPropertyTeam implements PropertyMarker {

    private static final long serialVersionUID = 1L;
    private static final PropIdent ident = PropIdent.of("BT");

    public PropertyBT() {
        super(ident);
    }

    public PropertyBT(final String value) throws IllegalPropValueException {
        super(ident, value);
    }


}
