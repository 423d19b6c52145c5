package net.calvavio.sgf.property;

import java.util.Iterator;
import java.util.Set;

import net.calvavio.sgf.BoardMarkupEditor;
import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValuePoint;
import net.calvavio.sgf.property.value.PropValuePointPoint;

/**
 * PropertyTR is the "triangle" property. This property set points which should be marked as triangle on a Go board.<br>
 * This class does not provide its setters.
 */
public final class PropertyTR extends AbstractPropertyMark {
	private static final long serialVersionUID = 1L;
	private static final PropIdent trIdent = PropIdent.of("TR");


	/**
	 * Constructs a TR property whose value is an empty set.
	 */
	public PropertyTR() {
		super(trIdent);
	}


	/**
	 * Constructs a TR property with a point.
	 */
	private PropertyTR(PropValuePointPoint point) {
		super(trIdent, point);
	}


	/**
	 * Constructs a TR property with a set of point.
	 */
	private PropertyTR(Set<PropValuePointPoint> pointSet) {
		super(trIdent, pointSet);
	}


	/**
	 * Constructs a property with a x-y coordinates.
	 *
	 * Coordinates are zero-indexed (similar to arrays) and start with 0 (zero).
	 * Therefore the top-left corner is encoded with (0, 0).
	 *
	 * @throws IllegalPropValueException if the coordinates were illegal point value.
	 */
	private PropertyTR(int x, int y) throws IllegalPropValueException {
		super(trIdent, x, y);
	}


	/**
	 * Draws one circle per point. An empty property leaves the board unchanged.
	 */
	@Override
	public final void draw(BoardMarkupEditor markupEditor) {
		Iterator<PropValuePointPoint> ppointIter = iterator();
		while (ppointIter.hasNext()) {
			PropValuePointPoint ppoint = ppointIter.next();
			// One stored value may stand for several points, so each point it yields gets its own
			// mark.
			for (PropValuePoint point : ppoint.getPoints()) {
				markupEditor.addCircle(point.getPoint());
			}
		}

	}
}
