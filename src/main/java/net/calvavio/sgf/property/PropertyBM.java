/*
 * Move annotation BM holds a double value and reports its type as MOVE. getText chooses between
 * two localized strings using isDoubled: the key moveAnnotation.BM2 when doubled,
 * moveAnnotation.BM1 otherwise.
 */
package net.calvavio.sgf.property;

import net.calvavio.resources.Res;
import net.calvavio.gtp.socket.GtpResponseHandler;

/**
 * MOVE
 * Double
 */
public final class PropertyBM extends AbstractPropertyDouble implements GtpResponseHandler {

    private static final long serialVersionUID = 1L;
    private static final PropIdent ident = PropIdent.of("BM");

    public PropertyBM() {
        super(ident);
    }

    public PropertyBM(int value) throws IllegalPropertyException {
        super(ident, value);
    }

    @Override
    public final PropertyType getType() {
        return PropertyType.MOVE;
    }

    @Override
    public final String getText() {
        return isDoubled() ? Res.getString("moveAnnotation.BM2") : Res.getString("moveAnnotation.BM1");
    }


}
