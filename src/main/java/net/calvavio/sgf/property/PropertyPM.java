/*
 * Holds a number from 1 up to Integer.MAX_VALUE and reports the INHERIT type. All parsing and
 * checking come from AbstractPropertyNumber.
 */
package net.calvavio.sgf.property;

import net.calvavio.sgf.property.value.IllegalPropValueException;

public final class PropertyPM extends AbstractPropertyNumber {

    private static final long serialVersionUID = 1L;

    private static final PropIdent IDENT = PropIdent.of("PM");

    public PropertyPM() {
        super(IDENT);
    }

    public PropertyPM(int num) throws IllegalPropValueException {
        super(IDENT, num);
    }

    @Override
    public final PropertyType getType() {
        return PropertyType.INHERIT;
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
