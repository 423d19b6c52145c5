/*
 * Tallies territory points, dead stones and komi for each side and turns them into a score seen
 * from black's side.
 */
package net.calvavio.board;

import java.io.Serializable;
import java.util.Locale;

public class TerritoryCounter implements Serializable {
	private static final long serialVersionUID = 1L;
	private int blackTerritory;
	private int whiteTerritory;
	private int deadBlack;
	private int deadWhite;
	/**
	 * Added to white's total in buildTable and toString, and taken off the score.
	 */
	private double komi;

	public final int getBlackTerritory() {
		return blackTerritory;
	}

	public final void resetBlackTerritory(int black) {
		blackTerritory = 0;
	}

	public final int getDeadBlack() {
		return deadBlack;
	}

	public final void setDeadBlack(int deadB) {
		deadBlack = deadB;
	}

	public final int getDeadWhite() {
		return deadWhite;
	}

	public final void setDeadWhite(int deadW) {
		deadWhite = deadW;
	}

	public final double getKomi() {
		return komi;
	}

	public final void setKomi(double komi) {
		this.komi = komi;
	}

	public final int getWhiteTerritory() {
		return whiteTerritory;
	}

	public final void resetWhiteTerritory(int white) {
		whiteTerritory = 0;
	}

	public final void incrementBlackTerritory() {
		blackTerritory++;
	}

	public final void incrementWhiteTerritory() {
		whiteTerritory++;
	}

	public final void incrementDeadBlack() {
		deadBlack++;
	}

	public final void incrementDeadWhite() {
		deadWhite++;
	}

	/**
	 * Positive means black leads; e.g. black 40 territory and 3 dead white against white 35 and 2
	 * dead black with komi 6.5 gives 43 - 37 - 6.5 = -0.5, so white is ahead.
	 */
	public final double getScore() {
		return (double) blackTerritory + (double) deadWhite
				- ((double) whiteTerritory + (double) deadBlack) - komi;
	}

	/**
	 * Two rows, black then white, each holding label, territory, dead opponent stones, komi and
	 * total; black's komi cell is always 0.0.
	 */
	private Object[][] buildTable(String labelBlack, String labelWhite) {
		Object[] blacks = new Object[5];
		Object[] whites = new Object[5];
		
		blacks[0] = labelBlack;
		blacks[1] = blackTerritory;
		blacks[2] = deadWhite;
		blacks[3] = 0.0;
		blacks[4] = (double) (blackTerritory + deadWhite);
		
		whites[0] = labelWhite;
		whites[1] = whiteTerritory;
		whites[2] = deadBlack;
		whites[3] = komi;
		whites[4] = (double) (whiteTerritory + deadBlack) + komi;
		return new Object[][] { blacks, whites};
	}

	@Override
	public String toString() {
		// Totals match buildTable: the black sum is an integer, the white sum includes komi.
		return String.format(Locale.getDefault(),
			 "%s [blackT=%d, deadW=%d, blackSum=%d %nwhiteT=%d, deadB=%d, komi=%.1f, whiteSum=%.1f]",
				getClass().getSimpleName(),
				blackTerritory, deadWhite, blackTerritory + deadWhite,
				whiteTerritory, deadBlack, komi, 
				(double) (whiteTerritory + deadBlack) + komi);
	}

}
