/*
 * Annotation property DO has no value. Its display text is the localized string under the key
 * moveAnnotation.DO.
 */
package net.calvavio.sgf.property;

import net.calvavio.gtp.socket.GtpResponseHandler;
import net.calvavio.resources.Res;

public final class PropertyDO extends AbstractPropertyNone implements GtpResponseHandler {

    private static final long serialVersionUID = 1L;
    private static final PropIdent ident = PropIdent.of("DO");

    public PropertyDO() {
        super(ident);
    }

    @Override
    public final String getText() {
        return Res.getString("moveAnnotation.DO");
    }


}
