/*
 * Computes handicap stone points for square boards as an AB property, from a stateless singleton.
 * createHandicapProperty checks the ranges, buildHandicapProperty builds each set from the set for
 * a smaller count, and lowLine, midLine and highLine give the coordinate letter of each line it
 * uses. Only sizes 9 to 25 and handicaps 2 to 9 pass the checks, and getHandicapString renders the
 * black variant as text.
 */
package net.calvavio.sgf;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.calvavio.sgf.exception.UnsupportedHandicapException;
import net.calvavio.sgf.property.IllegalPropertyException;
import net.calvavio.sgf.property.PropertyAB;

public class HandicapPlacement {
	private final static HandicapPlacement INSTANCE = new HandicapPlacement();
	private final static int DEFAULT_BOARD_SIZE = 19;

	public static HandicapPlacement getInstance() {
		return INSTANCE;
	}

	private HandicapPlacement() {}

	@SuppressWarnings("unused")
	private PropertyAB getDefaultHandicapProperty(int handi) throws UnsupportedHandicapException {
		return createHandicapProperty(DEFAULT_BOARD_SIZE, handi, true);
	}

	@SuppressWarnings("unused")
	private PropertyAB getHandicapProperty(final int boardSize, final int handi) throws UnsupportedHandicapException {
		return createHandicapProperty(boardSize, handi, true);
	}

	/**
	 * Sizes outside 9..25 and handicaps outside 2..9 are rejected before building; isBlack only
	 * decides which corner the third stone takes.
	 */
	public final PropertyAB createHandicapProperty(final int boardSize, final int handi, final boolean isBlack) throws UnsupportedHandicapException {
		if (boardSize < 9) {
			throw new UnsupportedHandicapException("boardSize < 9");
		} else if (boardSize > 25) {
			throw new UnsupportedHandicapException("boardSize > 25");
		}
		if (handi < 2) {
			throw new UnsupportedHandicapException("handi < 2");
		} else if (handi > 9) {
			throw new UnsupportedHandicapException("handi > 9");
		}
		return buildHandicapProperty(boardSize, handi, isBlack);
	}

	@SuppressWarnings("unused")
	private String getDefaultHandicapString(final int handi) throws UnsupportedHandicapException {
		return getHandicapString(DEFAULT_BOARD_SIZE, handi);
	}

	/**
	 * Renders the property built for black through its toString.
	 */
	public final String getHandicapString(final int boardSize, final int handi) throws UnsupportedHandicapException {
		return createHandicapProperty(boardSize, handi, true).toString();
	}

	/**
	 * Each count adds points to the set for a smaller count. On 19x19, where low is d, mid j and
	 * high p: 2 gives pd and dp, 3 adds pp for black or dd otherwise, and 4 adds the remaining
	 * corner, so all four corners appear for either color. 6 adds pj and dj, 8 adds jd and jp, and
	 * 5, 7 and 9 add the center jj. Center stones need an odd size, so 5, 7 or 9 on an even board
	 * throws. An IllegalPropertyException is logged and yields null.
	 */
	private PropertyAB buildHandicapProperty(final int boardSize, final int handi, final boolean isBlack) throws UnsupportedHandicapException {
		try {
			if (handi == 2) {
				PropertyAB prop = new PropertyAB();
				prop.addValue(new StringBuilder().append(highLine(boardSize)).append(lowLine(boardSize)).toString());
				prop.addValue(new StringBuilder().append(lowLine(boardSize)).append(highLine(boardSize)).toString());
				return prop;
			}
			if (handi == 3) {
				String s = isBlack ? new StringBuilder().append(highLine(boardSize)).append(highLine(boardSize)).toString()
									: new StringBuilder().append(lowLine(boardSize)).append(lowLine(boardSize)).toString();
				return (PropertyAB) buildHandicapProperty(boardSize, 2, isBlack).addValue(s);
			}
			if (handi == 4) {
				String s = isBlack ? new StringBuilder().append(lowLine(boardSize)).append(lowLine(boardSize)).toString()
									: new StringBuilder().append(highLine(boardSize)).append(highLine(boardSize)).toString();
				return (PropertyAB) buildHandicapProperty(boardSize, 3, isBlack).addValue(s);
			}
			if (handi == 5 && (boardSize % 2 != 0)) {
				String s = new StringBuilder().append(midLine(boardSize)).append(midLine(boardSize)).toString();
				return (PropertyAB) buildHandicapProperty(boardSize, 4, isBlack).addValue(s);
			}
			if (handi == 6) {
				String s1 = new StringBuilder().append(highLine(boardSize)).append(midLine(boardSize)).toString();
				String s2 = new StringBuilder().append(lowLine(boardSize)).append(midLine(boardSize)).toString();
				return (PropertyAB) buildHandicapProperty(boardSize, 4, isBlack).addValue(s1).addValue(s2);
			}
			if (handi == 7 && (boardSize % 2 != 0)) {
				String s = new StringBuilder().append(midLine(boardSize)).append(midLine(boardSize)).toString();
				return (PropertyAB) buildHandicapProperty(boardSize, 6, isBlack).addValue(s);
			}
			if (handi == 8) {
				String s1 = new StringBuilder().append(midLine(boardSize)).append(lowLine(boardSize)).toString();
				String s2 = new StringBuilder().append(midLine(boardSize)).append(highLine(boardSize)).toString();
				return (PropertyAB) buildHandicapProperty(boardSize, 6, isBlack).addValue(s1).addValue(s2);
			}
			if (handi == 9 && (boardSize % 2 != 0)) {
				String s = new StringBuilder().append(midLine(boardSize)).append(midLine(boardSize)).toString();
				return (PropertyAB) buildHandicapProperty(boardSize, 8, isBlack).addValue(s);
			}
			throw new UnsupportedHandicapException(new StringBuilder("handi=").append(handi).append("boardSize=").append(boardSize).toString());
		} catch (IllegalPropertyException ex) {
			Logger.getLogger(HandicapPlacement.class.getName()).log(Level.SEVERE, null, ex);
			return null;
		}
	}

	/**
	 * Letter of the line lineOffset from the first edge: offset 4 gives 'a'+3 = 'd', offset 3
	 * gives 'c'.
	 */
	private String lowLine(final int boardSize) {
		return new StringBuilder().append((char) ('a' + lineOffset(boardSize) - 1)).toString();
	}

	/**
	 * Center letter, exact only for odd sizes: 19 gives 'a'+9 = 'j', 9 gives 'e'.
	 */
	private static String midLine(final int boardSize) {
		return new StringBuilder().append((char) ('a' + ((boardSize + 1) / 2) - 1)).toString();
	}

	/**
	 * Mirror of lowLine from the far edge: 19 gives 'a'+15 = 'p', 9 gives 'a'+6 = 'g'.
	 */
	private String highLine(final int boardSize) {
		return new StringBuilder().append((char) ('a' + (boardSize - lineOffset(boardSize)))).toString();
	}

	@SuppressWarnings("unused")
	private String lowLineOf(final int boardSize) {
		return lowLine(boardSize);
	}

	@SuppressWarnings("unused")
	private String midLineOf(final int boardSize) {
		return midLine(boardSize);
	}

	@SuppressWarnings("unused")
	private String highLineOf(final int boardSize) {
		return highLine(boardSize);
	}

	/**
	 * Boards of 13 and up use the fourth line, smaller ones the third.
	 */
	private static int lineOffset(final int boardSize) {
		return boardSize >= 13 ? 4 : 3;
	}
}
