/*
 * Timing property BL holds a real time value from AbstractPropertyLeftTime. Its display text
 * places formatTime's output into the localized format string stored under the key
 * timing.BL.format.
 */
package net.calvavio.sgf.property;

import net.calvavio.resources.Res;

/**
 * TIMING
 * Real
 */
public final class PropertyBL extends AbstractPropertyLeftTime {

    private static final long serialVersionUID = 1L;
    private static final PropIdent ident = PropIdent.of("BL");

    public PropertyBL() {
        super(ident);
    }

    public PropertyBL(String text) throws IllegalPropertyException {
        super(ident, text);
    }

    public PropertyBL(double value) throws IllegalPropertyException {
        super(ident, value);
    }

    @Override
    public final String getText() {
        // With no value set, the text is empty and the format string is not looked up.
        if (getPropValue() == null) {
            return "";
        }
        return String.format(Res.getString("timing.BL.format"), formatTime());
    }


}
