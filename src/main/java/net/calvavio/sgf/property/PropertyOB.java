/*
 * Holds a number taken from AbstractPropertyLeftMoves and shows it through the localized
 * "timing.OB.format" pattern.
 */
package net.calvavio.sgf.property;

import net.calvavio.resources.Res;
import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValueNumber;

public final class PropertyOB extends AbstractPropertyLeftMoves {

    private static final long serialVersionUID = 1L;

    private static final PropIdent IDENT = PropIdent.of("OB");

    public PropertyOB() {
        super(IDENT);
    }

    public PropertyOB(int num) throws IllegalPropValueException {
        super(IDENT, num);
    }

    /**
     * The number is read from the stored PropValueNumber and passed as the only format argument.
     */
    @Override
    public final String getText() {
        return String.format(
                Res.getString("timing.OB.format"),
                ((PropValueNumber) this.getPropValue())
                        .getIntValue());
    }
}
