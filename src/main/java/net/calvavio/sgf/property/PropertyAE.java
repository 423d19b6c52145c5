/*
 * Clear-point property AE holds a set of point or point-pair values. When applied, it asks the
 * stone editor to empty every point those values cover.
 */
package net.calvavio.sgf.property;

import java.util.Set;

import net.calvavio.sgf.BoardStoneEditor;
import net.calvavio.sgf.exception.OutOfBoardSizeException;
import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValuePoint;
import net.calvavio.sgf.property.value.PropValuePointPoint;

public final class PropertyAE extends AbstractPropertyAddStone implements PropertyApplier {

    private static final long serialVersionUID = 1L;
    private static final PropIdent ident = PropIdent.of("AE");

    public PropertyAE() {
        super(ident);
    }

    private PropertyAE(PropValuePointPoint value) {
        super(ident, value);
    }

    private PropertyAE(Set<PropValuePointPoint> values) {
        super(ident, values);
    }

    private PropertyAE(String text) throws IllegalPropValueException {
        super(ident, text);
    }

    @Override
    public final void apply(BoardStoneEditor editor) throws OutOfBoardSizeException {
        // A single value can stand for several points, so the inner loop expands each one. If the
        // editor throws OutOfBoardSizeException, the loop stops partway and the points already
        // cleared stay cleared.
        for (final PropValuePointPoint pp : this) {
            for (final PropValuePoint p : pp.getPoints()) {
                editor.placeEmpty(p.getPoint());
            }
        }
    }


}
