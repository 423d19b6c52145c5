package net.calvavio.sgf.property;

import java.util.Iterator;
import java.util.Set;

import net.calvavio.sgf.BoardMarkupEditor;
import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValuePoint;
import net.calvavio.sgf.property.value.PropValuePointPoint;

/**
 * PropertySL is the "selected" property. This property indicates a set
 * of points which are selected on the Go board.<br>
 * This class does not provide its setters.
 */
public final class PropertySL extends AbstractPropertyMark {
	private static final long serialVersionUID = 1L;
	private static final PropIdent slIdent = PropIdent.of("SL");

	/**
	 * Constructs a SL property whose value is an empty set.
	 */
	public PropertySL() {
		super(slIdent);
	}


	/**
	 * Constructs a SL property with a point.
	 */
	private PropertySL(PropValuePointPoint point) {
		super(slIdent, point);
	}


	/**
	 * Constructs a property with a set of point.
	 */
	private PropertySL(Set<PropValuePointPoint> pointSet) {
		super(slIdent, pointSet);
	}


	/**
	 * Constructs a SL property with a x-y coordinates.
	 *
	 * Coordinates are zero-indexed (similar to arrays) and start with 0 (zero).
	 * Therefore the top-left corner is encoded with (0, 0).
	 *
	 * @throws IllegalPropValueException if the coordinates were illegal point
	 *             value.
	 */
	private PropertySL(int x, int y) throws IllegalPropValueException {
		super(slIdent, x, y);
	}


	/**
	 * Draws one mark per point. An empty property draws nothing.
	 */
	@Override
	public final void draw(BoardMarkupEditor markupEditor) {
		Iterator<PropValuePointPoint> ppointIter = iterator();
		while (ppointIter.hasNext()) {
			PropValuePointPoint ppoint = ppointIter.next();
			// One stored value may stand for several points, so each point it yields gets its own
			// mark on the board.
			for (PropValuePoint pointValue : ppoint.getPoints()) {
				markupEditor.addTriangle(pointValue.getPoint());
			}
		}

	}
}
