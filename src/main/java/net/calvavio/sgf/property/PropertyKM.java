/*
 * Holds a real-number game-info value. Each public constructor turns its input into a
 * PropValueReal before handing it to the private constructor.
 */
package net.calvavio.sgf.property;

import net.calvavio.sgf.property.value.PropValueReal;

public final class PropertyKM extends AbstractPropertyReal implements PropertyMarker {

    private static final long serialVersionUID = 1L;

    private static final PropIdent IDENT = PropIdent.of("KM");

    public PropertyKM() {
        super(IDENT);
    }

    private PropertyKM(PropValueReal value) {
        super(IDENT, value);
    }

    public PropertyKM(final String s) throws IllegalPropertyException {
        this(new PropValueReal(s));
    }

    /**
     * The double is turned into text through string concatenation, for example 6.5 becomes "6.5",
     * and is then parsed as a real value.
     */
    public PropertyKM(final double d) throws IllegalPropertyException {
        this(new PropValueReal(d + ""));
    }

    @Override
    public final PropertyType getType() {
        return PropertyType.GAME_INFO;
    }

}
