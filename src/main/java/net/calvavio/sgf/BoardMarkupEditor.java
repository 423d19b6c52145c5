/*
 * Lists operations that add annotations at board points (lines and arrows between two points,
 * labels, stones and shape marks) and clear them.
 */
package net.calvavio.sgf;

public interface BoardMarkupEditor {
	void addLine(Point p, Point p2);
	void addWhiteStone(Point p);
	void addBlackStone(Point p);
	void clearMarkup();
	void addLabelText(Point p, String s);
	void addArrow(Point p, Point p2);
	void addEmptyMark(Point p);
	void addTriangle(Point p);
	void addSquare(Point p);
	void addCircle(Point p);
	void addCross(Point p);
	void addSelectedMark(Point p);
}
