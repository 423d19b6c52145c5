/*
 * Holds a multi-valued label property whose values each pair a point with simple text. draw hands
 * each pair to the markup editor, and getPoints collects the labelled points. Raw strings are
 * parsed through PropValuePointSimpleText.
 */
package net.calvavio.sgf.property;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.calvavio.sgf.BoardMarkupEditor;
import net.calvavio.sgf.Point;
import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValue;
import net.calvavio.sgf.property.value.PropValuePointSimpleText;

public final class PropertyLB extends Property<PropValuePointSimpleText> implements PointMarkup {

    private static final long serialVersionUID = 1L;

    private static final PropIdent IDENT = PropIdent.of("LB");

    public PropertyLB() {
        super(IDENT);
    }

    private PropertyLB(final Point point, final String text)
            throws IllegalPropValueException {
        super(IDENT, new PropValuePointSimpleText(point, text));
    }

    private PropertyLB(final Set<PropValuePointSimpleText> value) {
        super(IDENT, value);
    }

    @Override
    public final PropertyType getType() {
        return PropertyType.NO_TYPE;
    }

    /**
     * Every value is drawn, including ones whose point or text part is missing; in those cases
     * null is passed for that part to addLabelText.
     */
    @Override
    public final void draw(final BoardMarkupEditor markup) {
        for (final Iterator<?> iterator = this.iterator(); iterator.hasNext();) {
            PropValuePointSimpleText ps = (PropValuePointSimpleText) iterator.next();
            final Point point = ps.getFirst() != null ? ps
                    .getFirst().getPoint() : null;
            final String label = ps.getSecond() != null ? ps
                    .getSecond().getValue() : null;
            markup.addLabelText(point, label);
        }
    }

    /**
     * Returns a new HashSet on each call, so labels sharing a point add that point only once.
     * Values without a point are skipped rather than added as null.
     */
    @Override
    public final Set<Point> getPoints() {
        final Set<Point> points = new HashSet<Point>();
        for (final Iterator<?> iterator = this.iterator(); iterator.hasNext();) {
            PropValuePointSimpleText ps = (PropValuePointSimpleText) iterator.next();
            final Point point = ps.getFirst() != null ? ps
                    .getFirst().getPoint() : null;
            if (point != null) {
                points.add(point);
            }
        }
        return points;
    }

    private static PropValuePointSimpleText toValue(final String s)
            throws IllegalPropValueException {
        return new PropValuePointSimpleText(s);
    }

    /**
     * Returning true lets one instance hold several point-text pairs.
     */
    @Override
    public final boolean isMultiValued() {
        return true;
    }

    /**
     * The constructor parses the whole raw string; an IllegalPropValueException from that parse is
     * passed on to the caller.
     */
    @Override
    protected final PropValue parseValue(final String s)
            throws IllegalPropValueException {
        return new PropValuePointSimpleText(s);
    }

}
