package net.calvavio.board;

/**
 * Utility class for obtaining star point positions for a given board size.
 * This class implements traditional Go star point placement rules,
 * following conventions for even and odd board sizes.
 * <p>
 * For odd board sizes, a center point is included; for even sizes, it is omitted.
 * </p>
 */
public final class StarPoints {

	/** Singleton instance of StarPoints */
	private final static StarPoints instance = new StarPoints();

	/**
	 * Private constructor to enforce singleton pattern.
	 */
	private StarPoints() {
		// Exists only to defeat instantiation
	}

	/**
	 * Returns the singleton instance of StarPoints.
	 * @return The StarPoints instance
	 */
	public static StarPoints getInstance() {
		return instance;
	}

	/**
	 * Determines whether the specified coordinate pair is a star point for the given board size.
	 *
	 * @param size Board size (e.g., 19 for 19x19)
	 * @param x X coordinate (1-based)
	 * @param y Y coordinate (1-based)
	 * @return true if (x, y) is a star point for the given size, false otherwise
	 */
	public final boolean isStarPoint(int size, int x, int y) {
		// Distance of the corner star points from the edge: 3 below 12x12, 4 otherwise
		int first = (size < 12) ? 3 : 4;
		// Mirrors first from the far edge: size 19 gives 4 and 16, size 9 gives 3 and 7.
		int last = size + 1 - first;
		int middle = isOddSize(size) ? ((size + 1) / 2) : 0; // center line, 0 on even boards

		// Both coordinates must lie on one of the three lines; a middle of 0 never matches a
		// 1-based coordinate.
		boolean isStar = ((x == first) || (x == last) || (x == middle)) && ((y == first) || (y == last) || (y == middle));

		// Size-dependent exclusions
		if ((x == middle) && (y == middle)) {
			// Checked before the size limits, so odd boards below 9x9 keep their center point,
			// e.g. (4, 4) on 7x7.
			isStar = isStar && (size != 9); // no center star point on 9x9 board
		} else if (size < 9) { // no star points below 9x9
			isStar = false;
		} else if (size < 13) { // no star points on the center lines below 13x13
			isStar = isStar && ((x != middle) && (y != middle));
		} else if (size < 19) { // below 19x19, no side star points on the center lines
			// The XOR drops points with exactly one coordinate on the center line, e.g. (4, 7) on
			// 13x13.
			isStar = isStar && !((x == middle) ^ (y == middle));
		}
		return isStar;
	}

	/**
	 * Helper to determine if a board size is odd or even.
	 * @param size Board size
	 * @return true if size is odd, false if even
	 */
	private static boolean isOddSize(final int size) {
		return ((size % 2) != 0);
	}

}
