package net.calvavio.clickhandler;

import java.util.Set;
import java.util.TreeSet;

import net.calvavio.sgf.Node;
import net.calvavio.sgf.Point;
import net.calvavio.sgf.Sgf;
import net.calvavio.sgf.property.IllegalPropertyException;
import net.calvavio.sgf.property.Property;
import net.calvavio.sgf.property.PropertyGeneric;
import net.calvavio.sgf.property.value.PropValue;
import net.calvavio.sgf.property.value.PropValuePoint;
import net.calvavio.sgf.property.value.PropValuePointPoint;

/**
 * Applies to every point in the rectangle spanned by the start and end points.
 */
public abstract class PointSetHandler extends ClickHandlerBase {
	@Override
	public void apply(Sgf tree, Node currentNode, Point startPoint,
			Point endPoint) throws IllegalPointException {
		try {
			PropValuePointPoint ppv = new PropValuePointPoint(startPoint,
					endPoint);

			// Clears conflicting idents at these points first, so each point carries one of the
			// exclusive properties.
			if (getRemovedIdents().length > 0) {

				Set<PropValuePoint> points = ppv.getPoints();

				for (String removedIdent : getRemovedIdents()) {
					removePointValues(tree, currentNode, removedIdent, points);
				}
			}

			if (!currentNode.hasProperty(getIdent())) {
				Property<?> p = getPropertyFactory().create(getIdent(),
						ppv.getValue());

				// A null or PropertyGeneric result from the factory adds nothing.
				if (p != null && !(p instanceof PropertyGeneric)) {
					tree.addProperty(currentNode, p);
				}

				return;
			}

			Property<?> p = currentNode.getProperty(getIdent());

			if (p == null) {
				return;
			}

			tree.setPropertyFromText(currentNode, p, ppv.getValue());
		} catch (IllegalPropertyException e) {
			// Reports the rectangle corners instead of the property error.
			throw new IllegalPointException(startPoint, endPoint);
		}
	}

	/**
	 * Removes the given points from the values of the property with the given
	 * ident, re-adding the remaining points one by one.
	 */
	static void removePointValues(Sgf tree, final Node currentNode,
			String removedIdent, Set<PropValuePoint> pointsToRemove) {
		boolean exists = false;

		// The first pass only checks for an overlap, so a property without one is left untouched.
		if (!currentNode.hasProperty(removedIdent)) {
			return;
		}

		try {
			for (PropValue value : currentNode.getProperty(removedIdent)) {
				if (!(value instanceof PropValuePointPoint)) {
					continue;
				}

				PropValuePointPoint pp = (PropValuePointPoint) value;

				for (PropValuePoint pointToRemove : pointsToRemove) {
					if (pp.contains(pointToRemove)) {
						exists = true;
						break;
					}
				}
			}

			// there are items to remove
			if (exists) {
				// Expands stored rectangles into single points; the TreeSet sorts them and drops
				// duplicates.
				Set<PropValuePoint> resolvedPoints = new TreeSet<PropValuePoint>();

				for (PropValue value : currentNode.getProperty(removedIdent)) {
					if (!(value instanceof PropValuePointPoint)) {
						continue;
					}

					PropValuePointPoint pp = (PropValuePointPoint) value;

					resolvedPoints.addAll(pp.getPoints());
				}

				for (PropValuePoint pointToRemove : pointsToRemove) {
					resolvedPoints.remove(pointToRemove);
				}

				try {
					Property<? extends PropValue> p = currentNode.getProperty(
							removedIdent);

					// Resetting then re-adding point by point turns a value such as aa:cc minus bb
					// into eight single points.
					tree.resetProperty(currentNode, p);

					for (PropValuePoint pvp : resolvedPoints) {
						tree.setPropertyFromText(currentNode, p, pvp.getValue());
					}
					// A property left with no point goes; kept, it is written as e.g. CR[], which does not read back.
					if (p.isEmpty()) {
						tree.removeProperty(currentNode, removedIdent);
					}

					// The linked property is cleared so it does not keep values for points just
					// removed.
					if (p.hasLinkedProperty()) {
						tree.resetProperty(currentNode, p.getLinkedProperty());
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * @return The idents of the properties to remove all their values that are
	 *         within the rectangle defined by the start and end points.
	 */
	abstract String[] getRemovedIdents();
}
