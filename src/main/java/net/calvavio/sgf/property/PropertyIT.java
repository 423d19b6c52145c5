/*
 * Holds a value-less annotation whose display text is always the localized "moveAnnotation.IT"
 * string.
 */
package net.calvavio.sgf.property;

import net.calvavio.gtp.socket.GtpResponseHandler;
import net.calvavio.resources.Res;

public final class PropertyIT extends AbstractPropertyNone implements GtpResponseHandler {

    private static final long serialVersionUID = 1L;

    private static final PropIdent IDENT = PropIdent.of("IT");

    public PropertyIT() {
        super(IDENT);
    }
    
    @Override
    public final String getText() {
        return Res.getString("moveAnnotation.IT");
    }

}
