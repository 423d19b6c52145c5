/*
 * Markup property CR holds a set of point or point-pair values. draw expands each value into its
 * points and adds a white stone mark at each point through the markup editor.
 */
package net.calvavio.sgf.property;

import java.util.Set;

import net.calvavio.sgf.BoardMarkupEditor;
import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValuePoint;
import net.calvavio.sgf.property.value.PropValuePointPoint;

public final class PropertyCR extends AbstractPropertyMark {

    private static final long serialVersionUID = 1L;
    private static final PropIdent ident = PropIdent.of("CR");

    public PropertyCR() {
        super(ident);
    }

    private PropertyCR(PropValuePointPoint value) {
        super(ident, value);
    }

    private PropertyCR(Set<PropValuePointPoint> values) {
        super(ident, values);
    }

    private PropertyCR(int x, int y) throws IllegalPropValueException {
        super(ident, x, y);
    }

    @Override
    public final void draw(BoardMarkupEditor editor) {
        for (final PropValuePointPoint pp : this) {
            for (final PropValuePoint p : pp.getPoints()) {
                // A value covering several points adds one mark for each point it covers.
                editor.addWhiteStone(p.getPoint());
            }
        }
    }


}
