/*
 * Clears marks from a clicked point or rectangle instead of adding one. Point-set marks listed by
 * getRemovedIdents lose every covered point through the shared removePointValues. Lines and arrows
 * are removed when either of their ends touches the start or end point. Labels are removed only on
 * a single-point click. The handler adds no property of its own.
 */
package net.calvavio.clickhandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.calvavio.sgf.Node;
import net.calvavio.sgf.Point;
import net.calvavio.sgf.Sgf;
import net.calvavio.sgf.property.AbstractPropertyMark;
import net.calvavio.sgf.property.Property;
import net.calvavio.sgf.property.PropertyLB;
import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValuePoint;
import net.calvavio.sgf.property.value.PropValuePointPoint;
import net.calvavio.sgf.property.value.PropValuePointSimpleText;

public final class RemoveMarkHandler extends MarkHandler {
	@Override
	public final void apply(Sgf tree, Node currentNode, Point startPoint,
			Point endPoint) throws IllegalPointException {
		try {
			PropValuePointPoint ppv = new PropValuePointPoint(startPoint,
					endPoint);
			// The set of points covered by the start and end points, which removePointValues
			// matches against.
			Set<PropValuePoint> points = ppv.getPoints();

			for (String removedIdent : getRemovedIdents()) {
				removePointValues(tree, currentNode, removedIdent, points);
			}

			// These take the two clicked points directly, because a line or arrow is matched by
			// its endpoints rather than by the covered rectangle.
			removeMarksTouching("LN", tree, currentNode, startPoint, endPoint);
			removeMarksTouching("AR", tree, currentNode, startPoint, endPoint);
			removeLabelsAt(tree, currentNode, startPoint, endPoint);
		} catch (IllegalPropValueException e) {
			throw new IllegalPointException(startPoint, endPoint);
		}
	}

	@Override
	final String[] getRemovedIdents() {
		// Builds a new array on every call.
		return new String[] { "CR", "MA", "SL", "SQ", "TR", "TB", "TW",
				// remove all dim points
				"DD" };
	}

	@Override
	protected final String getIdent() {
		// LB is removed separately in apply, since its values are not
		// point sets
		return "";
	}

	// Removes the lines or arrows of the given property that start or end at
	// either of the given points.
	private static void removeMarksTouching(String propIdent, Sgf tree,
			final Node currentNode, Point startPoint, Point endPoint) {
		Property<?> p = currentNode.getProperty(propIdent);

		if (!(p instanceof AbstractPropertyMark)) {
			return;
		}

		AbstractPropertyMark pm = (AbstractPropertyMark) p;
		List<PropValuePointPoint> valuesToRemove = new ArrayList<PropValuePointPoint>();

		for (Object value : pm) {
			PropValuePointPoint pp = (PropValuePointPoint) value;

			// Values missing either end point are skipped rather than compared.
			if (pp == null 
					|| pp.getFirst() == null || pp.getFirst().getPoint() == null
					|| pp.getSecond() == null || pp.getSecond().getPoint() == null) {
				continue;
			} else if (pp.getFirst().getPoint().equals(startPoint)
					|| pp.getFirst().getPoint().equals(endPoint)
					|| pp.getSecond().getPoint().equals(startPoint)
					|| pp.getSecond().getPoint().equals(endPoint)) {
				valuesToRemove.add(pp);
			}
		}

		// Removal runs after the scan so the property is not changed while it is being iterated.
		for (PropValuePointPoint prop : valuesToRemove) {
			tree.removePropertyValue(currentNode, pm, prop);
		}
		
	}

	private static void removeLabelsAt(Sgf tree, final Node currentNode,
			Point startPoint, Point endPoint) {
		// Labels are removed only when start and end are the same point; a drag leaves them alone.
		if (!startPoint.equals(endPoint)) {
			return;
		}

		Property<?> p = currentNode
				.getPropertyByClass(PropertyLB.class);
		if (p == null) {
			return;
		}

		PropertyLB pm = (PropertyLB) p;
		List<PropValuePointSimpleText> valuesToRemove = new ArrayList<PropValuePointSimpleText>();

		for (Object value : pm) {
			// Each label value pairs a point with text; only the point is compared.
			PropValuePoint pp = (PropValuePoint) ((PropValuePointSimpleText) value).getFirst();
			if (pp.getPoint() != null && pp.getPoint().equals(startPoint)) {
				valuesToRemove.add((PropValuePointSimpleText) value);
			}
		}

		// Collected first, for the same reason as in removeMarksTouching.
		for (PropValuePointSimpleText value : valuesToRemove) {
			tree.removePropertyValue(currentNode, pm, value);
		}
	}
}
