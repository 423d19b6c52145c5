package net.calvavio.sgf.property;

import net.calvavio.resources.Res;
import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValueNumber;

/**
 * Holds a game-info number that may be 0 or larger and shows it as formatted text only when it is
 * at least 2.
 */
public final class PropertyHA extends AbstractPropertyNumber implements PropertyMarker {

    private static final long serialVersionUID = 1L;

    private static final PropIdent IDENT = PropIdent.of("HA");

    public PropertyHA() {
        super(IDENT);
    }

    public PropertyHA(int num) throws IllegalPropValueException {
        super(IDENT, num);
    }

    @Override
    public final PropertyType getType() {
        return PropertyType.GAME_INFO;
    }

    @Override
    final int getMinimum() {
        return 0;
    }

    @Override
    final int getMaximum() {
        return Integer.MAX_VALUE;
    }

    /**
     * Values of 0 or 1, or a missing value, give the empty string. A value of 3 is passed as the
     * single argument to the "gameInfo.HA.format" pattern.
     */
    @Override
    public final String getText() {
        if (this.getPropValue() != null
                && ((PropValueNumber) this.getPropValue()).getIntValue() >= 2) {
            return String
                    .format(Res.getString("gameInfo.HA.format"),
                            ((PropValueNumber) this.getPropValue())
                                    .getIntValue());
        }
        else {
            return "";
        }

    }

}
