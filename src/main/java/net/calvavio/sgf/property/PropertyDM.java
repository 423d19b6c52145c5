/*
 * Node annotation DM holds a double value and reports its type as NO_TYPE. getText returns the
 * localized string under nodeAnnotation.DM2 when isDoubled is true, and under nodeAnnotation.DM1
 * otherwise.
 */
package net.calvavio.sgf.property;

import net.calvavio.gtp.socket.GtpResponseHandler;
import net.calvavio.resources.Res;

/**
 * NONE
 * Double
 */
public final class PropertyDM extends AbstractPropertyDouble implements GtpResponseHandler {

    private static final long serialVersionUID = 1L;
    private static final PropIdent ident = PropIdent.of("DM");

    public PropertyDM() {
        super(ident);
    }

    public PropertyDM(int value) throws IllegalPropertyException {
        super(ident, value);
    }

    @Override
    public final PropertyType getType() {
        return PropertyType.NO_TYPE;
    }

    @Override
    public final String getText() {
        return isDoubled() ? Res.getString("nodeAnnotation.DM2") : Res.getString("nodeAnnotation.DM1");
    }


}
