/*
 * Holds a setup-category color and, when applied, sets that color on the board stone editor.
 */
package net.calvavio.sgf.property;

import net.calvavio.sgf.BoardStoneEditor;
import net.calvavio.sgf.property.value.Color;
import net.calvavio.sgf.property.value.PropValueColor;

public final class PropertyPL extends AbstractPropertyColor implements PropertyApplier {

    private static final long serialVersionUID = 1L;

    private static final PropIdent IDENT = PropIdent.of("PL");

    public PropertyPL() {
        super(IDENT);
    }

    private PropertyPL(final Color color) throws IllegalPropertyException {
        super(IDENT, color);
    }

    private PropertyPL(final String inputStr) throws IllegalPropertyException {
        super(IDENT, new PropValueColor(inputStr));
    }

    @Override
    public final PropertyType getType() {
        return PropertyType.SETUP;
    }

    /**
     * Only the text "B" maps to Color.BLACK, and every other stored value maps to Color.WHITE.
     * When no value is set, the editor is left unchanged.
     */
    @Override
    public final void apply(final BoardStoneEditor editor) {
        PropValueColor val = null;
        if ((val = (PropValueColor) this.getPropValue()) != null) {
            editor.setColor(val.getValue().equals("B") ? Color.BLACK
                    : Color.WHITE);
        }
    }
}
