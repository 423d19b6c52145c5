/*
 * Base for click handlers that act on a single point: the start and end points must be equal, and
 * that point becomes a property of the subclass's ident, which is added to the node.
 */
package net.calvavio.clickhandler;

import net.calvavio.sgf.Node;
import net.calvavio.sgf.Point;
import net.calvavio.sgf.Sgf;
import net.calvavio.sgf.exception.SgfException;
import net.calvavio.sgf.property.IllegalPropertyException;
import net.calvavio.sgf.property.Property;
import net.calvavio.sgf.property.PropertyGeneric;
import net.calvavio.sgf.property.value.PropValue;
import net.calvavio.sgf.property.value.PropValuePoint;

public abstract class SinglePointHandler extends ClickHandlerBase {
	@Override
	public final boolean isSinglePoint() {
		return true;
	}

	@Override
	public void apply(Sgf tree, final Node currentNode, Point startPoint,
			Point endPoint) throws SgfException {
		if (!startPoint.equals(endPoint)) {
			throw new IllegalPointException(startPoint, endPoint);
		}

		try {
			PropValue value = PropValuePoint.of(startPoint);
			Property<?> p = getPropertyFactory().create(getIdent(), value.getValue());

			// A null result or a PropertyGeneric is not added, so the click changes nothing and
			// raises no error.
			if (p != null && !(p instanceof PropertyGeneric)) {
				tree.addProperty(currentNode, p);
			}
		} catch (IllegalPropertyException e) {
			// Factory failures surface as IllegalPointException carrying both points.
			throw new IllegalPointException(startPoint, endPoint);
		}
	}
}
