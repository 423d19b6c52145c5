/*
 * Holds mark values that each pair two points and draws an empty mark at every point that each
 * pair's getPoints returns.
 */
package net.calvavio.sgf.property;

import java.util.Set;

import net.calvavio.sgf.BoardMarkupEditor;
import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValuePoint;
import net.calvavio.sgf.property.value.PropValuePointPoint;

public final class PropertyMA extends AbstractPropertyMark {

    private static final long serialVersionUID = 1L;

    private static final PropIdent IDENT = PropIdent.of("MA");

    public PropertyMA() {
        super(IDENT);
    }

    private PropertyMA(final PropValuePointPoint point) {
        super(IDENT, point);
    }
    
    private PropertyMA(final Set<PropValuePointPoint> points) {
        super(IDENT, points);
    }

    private PropertyMA(int x, int y) throws IllegalPropValueException {
        super(IDENT, x, y);
    }

    /**
     * The inner loop is driven by pp.getPoints(), so the number of marks drawn for a pair depends
     * on what that method returns for the pair.
     */
    @Override
    public final void draw(final BoardMarkupEditor markup) {
        for (final PropValuePointPoint pp : this) {
            for (final PropValuePoint target : pp.getPoints()) {
                markup.addEmptyMark(target.getPoint());
            }
        }
    }
}
