/*
 * Click handler that adds an AR value from the start point to the end point, removing nothing from
 * other properties.
 */
package net.calvavio.clickhandler;

import net.calvavio.sgf.Node;
import net.calvavio.sgf.Point;
import net.calvavio.sgf.Sgf;

/**
 * Handles a click action of Arrow.
 * 
 */
public final class ArrowHandler extends PointSetHandler {
	@Override
	public final void apply(Sgf tree, Node currentNode, Point startPoint,
			Point endPoint) throws IllegalPointException {
		// An arrow needs two distinct points, so a click that starts and ends on the same point is
		// refused before any property is touched.
		if (startPoint.equals(endPoint)) {
			throw new IllegalPointException(startPoint, endPoint);
		}

		super.apply(tree, currentNode, startPoint, endPoint);
	}

	private static final String[] noIdents = new String[0];

	@Override
	final String[] getRemovedIdents() {
		return noIdents;
	}

	@Override
	protected final String getIdent() {
		return "AR";
	}
}
