/*
 * Holds a doubled-capable annotation whose display text is a localized string. getText picks
 * between two resource keys depending on whether the inherited isDoubled reports the doubled form.
 */
package net.calvavio.sgf.property;

import net.calvavio.gtp.socket.GtpResponseHandler;
import net.calvavio.resources.Res;

public final class PropertyGB extends AbstractPropertyDouble implements GtpResponseHandler {

    private static final long serialVersionUID = 1L;

    private static final PropIdent IDENT = PropIdent.of("GB");

    public PropertyGB() {
        super(IDENT);
    }

    public PropertyGB(int value) throws IllegalPropertyException {
        super(IDENT, value);
    }

    @Override
    public final PropertyType getType() {
        return PropertyType.NO_TYPE;
    }

    /**
     * Uses the "GB2" resource key when doubled and the "GB1" key otherwise.
     */
    @Override
    public final String getText() {
        if (this.isDoubled()) {
            return Res.getString("nodeAnnotation.GB2");
        }
        else {
            return Res.getString("nodeAnnotation.GB1");
        }
    }

}
