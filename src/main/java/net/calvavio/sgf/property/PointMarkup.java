package net.calvavio.sgf.property;

import java.util.Set;

import net.calvavio.sgf.BoardMarkupEditor;
import net.calvavio.sgf.Point;

/**
 * PointMarkup is an interface which makes a property able to draw a markup around a point
 * of the board.
 */
public interface PointMarkup {
	/**
	 * Gets a set of points the markup around which should be drawn.
	 */
	Set<Point> getPoints();
	/**
	 * Adds this property's marks for its points to the given editor.
	 */
	void draw(BoardMarkupEditor markupEditor);
}
