package net.calvavio.sgf.property;

import java.util.Iterator;
import java.util.Set;

import net.calvavio.sgf.BoardMarkupEditor;
import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValuePoint;
import net.calvavio.sgf.property.value.PropValuePointPoint;

/**
 * PropertySQ is the "square" property. This property indicates a set
 * of points which should be marked with squares on the Go board.<br>
 * This class does not provide its setters.
 */
public final class PropertySQ extends AbstractPropertyMark {
	private static final long serialVersionUID = 1L;
	private static final PropIdent sqIdent = PropIdent.of("SQ");

	/**
	 * Constructs a SQ property whose value is an empty set.
	 */
	public PropertySQ() {
		super(sqIdent);
	}


	/**
	 * Constructs a SQ property with a point.
	 */
	private PropertySQ(PropValuePointPoint point) {
		super(sqIdent, point);
	}


	/**
	 * Constructs a property with a set of point.
	 */
	private PropertySQ(Set<PropValuePointPoint> pointSet) {
		super(sqIdent, pointSet);
	}


	/**
	 * Constructs a SQ property with a x-y coordinates.
	 *
	 * Coordinates are zero-indexed (similar to arrays) and start with 0 (zero).
	 * Therefore the top-left corner is encoded with (0, 0).
	 *
	 * @throws IllegalPropValueException if the coordinates were illegal point
	 *             value.
	 */
	private PropertySQ(int x, int y) throws IllegalPropValueException {
		super(sqIdent, x, y);
	}


	/**
	 * Draws one square per point. An empty property leaves the board unchanged.
	 */
	@Override
	public final void draw(BoardMarkupEditor markupEditor) {
		Iterator<PropValuePointPoint> ppointIter = iterator();
		while (ppointIter.hasNext()) {
			PropValuePointPoint ppoint = ppointIter.next();
			// One stored value may stand for several points, so each point it yields is marked
			// separately, not just the first.
			for (PropValuePoint pointValue : ppoint.getPoints()) {
				markupEditor.addSquare(pointValue.getPoint());
			}
		}

	}
}
