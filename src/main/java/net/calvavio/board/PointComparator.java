/*
 * Orders points by y, then by x, and treats a null on either side as equal to anything. The result
 * is the sign of a coordinate difference, so (3,2) sorts before (1,5), because 2 minus 5 is
 * negative.
 */
package net.calvavio.board;

import java.util.Comparator;

import net.calvavio.sgf.Point;

/**
 * Simple point comparator for sorting {@link Point} objects by row (y), then by
 * column (x).
 *
 */
public final class PointComparator implements Comparator {
    private static int comparePoints(Point p1, Point p2) {
        if (p1 == null || p2 == null) {
            return 0;
        } else if (p1.y != p2.y) {
            return p1.y - p2.y;
        } else {
            return p1.x - p2.x;
        }
    }

    @Override
    public final int compare(Object o1, Object o2) {
        // A non-Point argument throws ClassCastException here.
        Point p1 = (Point) o1;
        Point p2 = (Point) o2;
        if (p1 == null || p2 == null) {
            return 0;
        } else if (p1.y == p2.y) {
            return p1.x - p2.x;
        } else {
            return p1.y - p2.y;
        }
    }
}
