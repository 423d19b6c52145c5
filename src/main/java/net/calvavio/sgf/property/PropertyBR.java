/*
 * Game-info property BR holds one simple-text value. Beyond its identifier, all of its behaviour
 * comes from AbstractPropertyRank.
 */
package net.calvavio.sgf.property;

import net.calvavio.sgf.property.value.IllegalPropValueException;

/**
 * game-info
 * SimpleText
 */
public final class PropertyBR extends AbstractPropertyRank implements PropertyMarker {

    private static final long serialVersionUID = 1L;
    private static final PropIdent ident = PropIdent.of("BR");

    public PropertyBR() {
        super(ident);
    }

    public PropertyBR(final String value) throws IllegalPropValueException {
        super(ident, value);
    }


}
