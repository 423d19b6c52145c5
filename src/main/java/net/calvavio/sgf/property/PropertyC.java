/*
 * Property C holds a text value, with storage and parsing from AbstractPropertyText, and reports
 * its type as NO_TYPE. It declares GtpResponseHandler but adds no members for it here.
 */
package net.calvavio.sgf.property;

import net.calvavio.gtp.socket.GtpResponseHandler;
import net.calvavio.sgf.property.value.IllegalPropValueException;

public final class PropertyC extends AbstractPropertyText implements GtpResponseHandler {

    private static final long serialVersionUID = 1L;
    private static final PropIdent ident = PropIdent.of("C");

    public PropertyC() {
        super(ident);
    }

    public PropertyC(String text) throws IllegalPropValueException {
        super(ident, text);
    }

    @Override
    public final PropertyType getType() {
        return PropertyType.NO_TYPE;
    }


}
