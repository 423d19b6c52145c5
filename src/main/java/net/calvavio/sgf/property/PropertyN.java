/*
 * Holds simple text with no specific type and returns that text directly from getText.
 */
package net.calvavio.sgf.property;

import net.calvavio.gtp.socket.GtpResponseHandler;
import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValueSimpleText;

public final class PropertyN extends AbstractPropertySimpleText implements GtpResponseHandler {
    private static final long serialVersionUID = 1L;

    private static final PropIdent IDENT = PropIdent.of("N");

    public PropertyN() {
        super(IDENT);
    }

    public PropertyN(String s) throws IllegalPropValueException {
        super(IDENT, s);
    }

    @Override
    public final PropertyType getType() {
        return PropertyType.NO_TYPE;
    }

    /**
     * Returns the stored text, or the empty string when no value has been set.
     */
    @Override
    public final String getText() {
        return this.getPropValue() != null ? ((PropValueSimpleText) this.getPropValue())
                .getValue() : "";
    }
}
