package net.calvavio.sgf.property;

import java.util.Iterator;
import java.util.Set;

import net.calvavio.sgf.BoardMarkupEditor;
import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValuePoint;
import net.calvavio.sgf.property.value.PropValuePointPoint;

/**
 * PropertyTB is the black territory property. This property indicates points
 * which should be black territory.
 */
public final class PropertyTB extends AbstractPropertyTerritory {
	private static final long serialVersionUID = 1L;
	private static final PropIdent tbIdent = PropIdent.of("TB");

	/**
	 * Constructs a TB property.
	 */
	public PropertyTB() {
		super(tbIdent);
	}


	/**
	 * Constructs a TB property.
	 */
	public PropertyTB(PropValuePointPoint ppoint) {
		super(tbIdent, ppoint);
	}


	/**
	 * Constructs a TB property.
	 */
	private PropertyTB(Set<PropValuePointPoint> pointSet) {
		super(tbIdent, pointSet);
	}


	/**
	 * Constructs a TB property with a x-y coordinates.
	 *
	 * Coordinates are zero-indexed (similar to arrays) and start with 0 (zero).
	 * Therefore the top-left corner is encoded with (0, 0).
	 *
	 * @throws IllegalPropValueException if the coordinates were illegal point
	 *             value.
	 */
	private PropertyTB(int x, int y) throws IllegalPropValueException {
		super(tbIdent, x, y);
	}


	/**
	 * Draws one cross per point. An empty property draws nothing.
	 */
	@Override
	public final void draw(BoardMarkupEditor markupEditor) {
		Iterator<PropValuePointPoint> ppointIter = iterator();
		while (ppointIter.hasNext()) {
			PropValuePointPoint ppoint = ppointIter.next();
			// One stored value may stand for several points, so every point it yields is crossed,
			// not just the first.
			for (PropValuePoint pointValue : ppoint.getPoints()) {
				markupEditor.addCross(pointValue.getPoint());
			}
		}

	}
}
