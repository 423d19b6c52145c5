/*
 * Markup property AR stores each value as a pair of points and draws it as a line from the first
 * point to the second through the markup editor. validate keeps the base checks and adds one rule:
 * a pair may not start and end on the same point.
 */
package net.calvavio.sgf.property;

import net.calvavio.sgf.BoardMarkupEditor;
import net.calvavio.sgf.Point;
import net.calvavio.sgf.property.value.PropValuePoint;
import net.calvavio.sgf.property.value.PropValuePointPoint;

/**
 * MARK
 * Point:Point
 */
public final class PropertyAR extends AbstractPropertyMark {

    private static final long serialVersionUID = 1L;
    private static final PropIdent ident = PropIdent.of("AR");

    public PropertyAR() {
        super(ident);
    }

    private PropertyAR(PropValuePoint start, PropValuePoint end) throws IllegalPropertyException {
        super(ident, new PropValuePointPoint(start, end));
    }

    private PropertyAR(PropValuePointPoint value) {
        super(ident, value);
    }

    @Override
    public final void draw(BoardMarkupEditor editor) {
        for (PropValuePointPoint pp : this) {
            // A pair missing either end is skipped rather than drawn.
            if (pp.getFirst() == null || pp.getSecond() == null) {
                continue;
            }
            Point start = pp.getFirst().getPoint();
            Point end = pp.getSecond().getPoint();
            editor.addLine(start, end);
        }
    }

    @Override
    public final void validate() throws IllegalPropertyException {
        // The base checks run first, so their errors are reported before this rule. The first pair
        // whose two ends are equal, such as a point paired with itself, stops the check with
        // IllegalPropertyException naming this property.
        super.validate();
        for (PropValuePointPoint pp : this) {
            if (pp.getFirst().equals(pp.getSecond())) {
                throw new IllegalPropertyException("It's illegal to specify a one point arrow. " + this);
            }
        }
    }


}
