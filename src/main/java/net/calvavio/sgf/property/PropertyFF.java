/*
 * Root property FF holds a number stored by AbstractPropertyNumber. Its getMinimum and getMaximum
 * give that base class the bounds 1 and Integer.MAX_VALUE.
 */
package net.calvavio.sgf.property;

import net.calvavio.sgf.property.value.IllegalPropValueException;

/**
 * Tag2, root
 * Number
 */
public final class PropertyFF extends AbstractPropertyNumber implements PropertyTag2 {

    private static final long serialVersionUID = 1L;
    private static final PropIdent ident = PropIdent.of("FF");

    public PropertyFF() {
        super(ident);
    }

    public PropertyFF(int i) throws IllegalPropValueException {
        // The int goes to AbstractPropertyNumber, whose constructor declares
        // IllegalPropValueException for values it cannot accept.
        super(ident, i);
    }

    @Override
    public final PropertyType getType() {
        return PropertyType.ROOT;
    }

    @Override
    final int getMinimum() {
        return 1;
    }

    @Override
    final int getMaximum() {
        return Integer.MAX_VALUE;
    }


}
