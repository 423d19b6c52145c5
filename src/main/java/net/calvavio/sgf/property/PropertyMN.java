/*
 * Holds a move-category number from 1 upward, formats it as localized text and applies it to a
 * move editor when played.
 */
package net.calvavio.sgf.property;

import net.calvavio.resources.Res;
import net.calvavio.sgf.MoveEditor;
import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValueNumber;

/**
 * <b>MN</b>: move number.
 * 
 */
public final class PropertyMN extends AbstractPropertyNumber implements MoveApplier {

    private static final long serialVersionUID = 1L;

    private static final PropIdent IDENT = PropIdent.of("MN");

    public PropertyMN() {
        super(IDENT);
    }

    public PropertyMN(int num) throws IllegalPropValueException {
        super(IDENT, num);
    }

    @Override
    public final PropertyType getType() {
        return PropertyType.MOVE;
    }

    /**
     * Together with getMaximum, these bounds allow 1 up to Integer.MAX_VALUE.
     */
    @Override
    final int getMinimum() {
        return 1;
    }

    @Override
    final int getMaximum() {
        return Integer.MAX_VALUE;
    }

    /**
     * A value of 12 is passed as the single argument to the "moveNumber.format" pattern; with no
     * value, the result is the empty string.
     */
    @Override
    public final String getText() {
        if (this.getPropValue() != null) {
            return String.format(Res.getString("moveNumber.format"),
                    ((PropValueNumber)this.getPropValue()).getIntValue());
        }
        else {
            return "";
        }
    }

    /**
     * Without a value the editor is left untouched, so any move number already set on it stays in
     * place.
     */
    @Override
    public final void play(final MoveEditor editor) {
        if (this.getPropValue() != null) {
            editor.setMoveNumber(this.getValue());
        }
    }
    
}
