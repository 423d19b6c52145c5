/*
 * Holds mark values that each pair two points and draws each pair as an arrow on the markup
 * editor. validate adds one rule on top of the superclass checks: the two points of a pair must
 * differ.
 */
package net.calvavio.sgf.property;

import net.calvavio.sgf.BoardMarkupEditor;
import net.calvavio.sgf.Point;
import net.calvavio.sgf.property.value.PropValuePoint;
import net.calvavio.sgf.property.value.PropValuePointPoint;

public final class PropertyLN extends AbstractPropertyMark {

    private static final long serialVersionUID = 1L;

    private static final PropIdent IDENT = PropIdent.of("LN");

    public PropertyLN() {
        super(IDENT);
    }
    
    /**
     * Both points are wrapped into a single pair value before being handed to the superclass.
     */
    private PropertyLN(PropValuePoint point1, PropValuePoint point2) throws IllegalPropertyException {
        super(IDENT, new PropValuePointPoint(point1, point2));
    }

    private PropertyLN(final PropValuePointPoint value) {
        super(IDENT, value);
    }

    /**
     * A missing point in a pair is passed as null to addArrow instead of skipping that pair.
     */
    @Override
    public final void draw(final BoardMarkupEditor markup) {
        for (final PropValuePointPoint pp : this) {
            final Point src = pp.getFirst() != null ? pp
                    .getFirst().getPoint() : null;
            final Point target = pp.getSecond() != null ? pp
                    .getSecond().getPoint() : null;
            markup.addArrow(src, target);
        }
    }

    /**
     * The superclass checks run first. After that, any pair whose first point equals its second
     * throws IllegalPropertyException, and that exception includes this property's text.
     */
    @Override
    public final void validate() throws IllegalPropertyException {
        super.validate();
        for (final PropValuePointPoint points : this) {
            if (points.getFirst().equals(points.getSecond())) {
                throw new IllegalPropertyException(
                        "It's illegal to specify a one point line. " + this);
            }
        }
    }

}
