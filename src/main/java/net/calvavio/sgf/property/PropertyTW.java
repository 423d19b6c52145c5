package net.calvavio.sgf.property;

import java.util.Iterator;
import java.util.Set;

import net.calvavio.sgf.BoardMarkupEditor;
import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValuePoint;
import net.calvavio.sgf.property.value.PropValuePointPoint;

/**
 * PropertyTW is the white territory property. This property indicates points which should be white territory.
 */
public final class PropertyTW extends AbstractPropertyTerritory {
	private static final long serialVersionUID = 1L;
	private static final PropIdent twIdent = PropIdent.of("TW");

	/**
	 * Constructs a TW property.
	 */
	public PropertyTW() {
		super(twIdent);
	}


	/**
	 * Constructs a TW property.
	 */
	public PropertyTW(PropValuePointPoint ppoint) {
		super(twIdent, ppoint);
	}


	/**
	 * Constructs a TW property.
	 */
	private PropertyTW(Set<PropValuePointPoint> pointSet) {
		super(twIdent, pointSet);
	}


	/**
	 * Constructs a TW property with a x-y coordinates.
	 *
	 * Coordinates are zero-indexed (similar to arrays) and start with 0 (zero).
	 * Therefore the top-left corner is encoded with (0, 0).
	 *
	 * @throws IllegalPropValueException if the coordinates were illegal point value.
	 */
	private PropertyTW(int x, int y) throws IllegalPropValueException {
		super(twIdent, x, y);
	}


	/**
	 * Adds one mark per point. An empty property adds nothing.
	 */
	@Override
	public final void draw(BoardMarkupEditor markupEditor) {
		Iterator<PropValuePointPoint> ppointIter = iterator();
		while (ppointIter.hasNext()) {
			PropValuePointPoint ppoint = ppointIter.next();
			// One stored value may stand for several points, so every point it yields is marked,
			// not just the first.
			for (PropValuePoint pointValue : ppoint.getPoints()) {
				markupEditor.addSelectedMark(pointValue.getPoint());
			}
		}

	}
}
