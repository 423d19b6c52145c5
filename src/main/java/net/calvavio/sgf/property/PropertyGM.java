/*
 * Holds a root-level number. The minimum of 1 and maximum of 40 given here are the bounds this
 * class hands to AbstractPropertyNumber.
 */
package net.calvavio.sgf.property;

import net.calvavio.sgf.property.value.IllegalPropValueException;

public final class PropertyGM extends AbstractPropertyNumber implements PropertyTag2 {

    private static final long serialVersionUID = 1L;

    private static final PropIdent IDENT = PropIdent.of("GM");

    public PropertyGM() {
        super(IDENT);
    }

    public PropertyGM(int num) throws IllegalPropValueException {
        super(IDENT, num);
    }

    @Override
    public final PropertyType getType() {
        return PropertyType.ROOT;
    }

    /**
     * Together with getMaximum, these are the only limits this class places on the stored number;
     * the checking itself happens in the superclass.
     */
    @Override
    final int getMinimum() {
        return 1;
    }

    @Override
    final int getMaximum() {
        return 40;
    }

}
