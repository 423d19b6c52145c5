/*
 * Inherited markup property DD holds point or point-pair values and may also be empty. draw marks
 * every covered point with a black stone through the markup editor, and getPoints collects the
 * same points into a set. parseValue turns null or empty text into a null value instead of parsing
 * it.
 */
package net.calvavio.sgf.property;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.calvavio.sgf.BoardMarkupEditor;
import net.calvavio.sgf.Point;
import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValue;
import net.calvavio.sgf.property.value.PropValuePoint;
import net.calvavio.sgf.property.value.PropValuePointPoint;

/**
 * INHERIT
 * EmptyAllowed
 * Point
 */
public final class PropertyDD extends Property<PropValuePointPoint> implements PointMarkup {

    private static final long serialVersionUID = 1L;
    private static final PropIdent ident = PropIdent.of("DD");

    public PropertyDD() {
        super(ident);
    }

    private PropertyDD(PropValuePointPoint value) {
        super(ident, value);
    }

    private PropertyDD(Set<PropValuePointPoint> values) {
        super(ident, values);
    }

    private PropertyDD(String text) throws IllegalPropValueException {
        // The PropValuePointPoint is built before the delegating call, so text that does not parse
        // throws IllegalPropValueException before any constructor body runs.
        this(new PropValuePointPoint(text));
    }

    @Override
    public final PropertyType getType() {
        return PropertyType.INHERIT;
    }

    @Override
    public final void draw(BoardMarkupEditor editor) {
        // Nothing is drawn when there are no values, or when the value returned by getPropValue
        // holds an empty inner value. An empty DD therefore leaves the board markup untouched.
        if (getValueCount() <= 0 || ((PropValuePointPoint) getPropValue()).getValue().isEmpty()) {
            return;
        }

        // The iterator is raw, so each element is cast back to PropValuePointPoint.
        Iterator iterator = iterator();
        while (iterator.hasNext()) {
            final PropValuePointPoint pp = (PropValuePointPoint) iterator.next();
            for (final PropValuePoint p : pp.getPoints()) {
                editor.addBlackStone(p.getPoint());
            }
        }
    }

    @Override
    public final Set<Point> getPoints() {
        // The HashSet drops duplicates, so a point listed twice, or covered by two overlapping
        // values, appears once. With no values the returned set is empty.
        final Set<Point> pp = new HashSet<>();
        Iterator iterator = iterator();
        while (iterator.hasNext()) {
            final PropValuePointPoint ppp = (PropValuePointPoint) iterator.next();
            for (PropValuePoint p : ppp.getPoints()) {
                pp.add(p.getPoint());
            }
        }
        return pp;
    }

    private static PropValuePointPoint newPointValue(String text) throws IllegalPropValueException {
        PropValuePointPoint value = null;

        // Null or empty text gives a null value rather than a parse error, which goes with
        // isEmptyAllowed returning true.
        if (text != null && !text.isEmpty()) {
            value = new PropValuePointPoint(text);
        }
        return value;
    }

    @Override
    public final boolean isEmptyAllowed() {
        return true;
    }

    @Override
    protected final PropValue parseValue(String value) throws IllegalPropValueException {
        return PropertyDD.newPointValue(value);
    }


}
