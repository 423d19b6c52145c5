package net.calvavio.sgf.property;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.calvavio.sgf.Point;
import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValue;
import net.calvavio.sgf.property.value.PropValuePoint;
import net.calvavio.sgf.property.value.PropValuePointPoint;

/**
 * VW is the "view" property. This property defines an area of the Go board
 * within which is visible.
 */
public final class PropertyVW extends Property<PropValuePointPoint> {
	private static final long serialVersionUID = 1L;
	private static final PropIdent vwIdent = PropIdent.of("VW");


	/**
	 * Constructs an empty VW property.
	 */
	public PropertyVW() {
		super(vwIdent);
	}


	/**
	 * Constructs a property with a point.
	 */
	private PropertyVW(PropValuePointPoint point) {
		super(vwIdent, point);
	}


	/**
	 * Constructs a property with a set of point.
	 */
	private PropertyVW(Set<PropValuePointPoint> pointSet) {
		super(vwIdent, pointSet);
	}


	/**
	 * Constructs a property with a coordinate string.
	 */
	private PropertyVW(String coordinates) throws IllegalPropValueException {
		super(vwIdent, new PropValuePointPoint(coordinates));
	}


	@Override
	public final PropertyType getType() {
		// Typed as inherit, so the view carries over from the parent node.
		return PropertyType.INHERIT;
	}


	/**
	 * Overlapping values add each point once, because the result is a set. An empty property gives
	 * an empty set.
	 */
	private Set<Point> getPoints() {
		Set<Point> result = new HashSet<Point>();

		Iterator<PropValuePointPoint> ppointIter = iterator();
		while (ppointIter.hasNext()) {
			PropValuePointPoint ppoint = ppointIter.next();
			for (PropValuePoint pointValue : ppoint.getPoints()) {
				result.add(pointValue.getPoint());
			}
		}

		return result;
	}


	/**
	 * VW holds a list of point values, so more than one value may be stored.
	 */
	@Override
	public final boolean isMultiValued() {
		return true;
	}


	@Override
	protected final PropValue parseValue(String inputStr) throws IllegalPropValueException {
		return parsePoint(inputStr);
	}


	/**
	 * Null or empty text yields null instead of throwing. Any other text must parse as a point
	 * value.
	 */
	private static PropValuePointPoint parsePoint(String selectedStr) throws IllegalPropValueException {
		if (selectedStr == null || selectedStr.isEmpty()) {
			return null;
		}
		return new PropValuePointPoint(selectedStr);
	}
}
