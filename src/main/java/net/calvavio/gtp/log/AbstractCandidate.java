/*
 * Holds the side and move-sequence state shared by candidate implementations, orders candidates
 * for sorted collections, and turns raw text fields into numbers. Each String setter parses its
 * text and hands the value to the numeric setter the subclass provides. When parsing fails, the
 * stack trace is printed and the field keeps its previous value. Sequence moves are trimmed and
 * blank pieces are dropped.
 */
package net.calvavio.gtp.log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Orders candidates by visits, most first, then by rate, highest first, then by move.
 */
public abstract class AbstractCandidate implements Comparable<Candidate>, Candidate {

	private boolean mBlack;
	/**
	 * getSequence returns this list itself, and setSequence only appends to it, so a second call
	 * adds to the moves already held.
	 */
	private final List<String>	mSequence = new ArrayList<>();

	/**
	 * The rate difference is scaled by 10000 and truncated, so 55.5 against 55.49 gives 100, and
	 * rates closer than 0.0001 compare equal; then the next move decides.
	 */
	@Override
	public int compareTo(Candidate o) {
		// ビジット数 desc.のはずなので逆順に並ぶ
		if (o.getVisits() - this.getVisits() != 0) {
			// Example: this has 800 visits and o has 1200, so 400 is returned and this sorts after
			// o.
			return o.getVisits() - this.getVisits();
		}
		// Winrate desc.
		if ((int) ((o.getRate() - this.getRate()) * 10000f) != 0) {
			return (int) ((o.getRate() - this.getRate()) * 10000f);
		}
		// 同じビジット数と勝率でも別の手なら別の候補 (TreeSet で一つにまとめない)
		return String.valueOf(this.getNextMove()).compareTo(String.valueOf(o.getNextMove()));
	}

	@Override
	public boolean isBlack() {
		return this.mBlack;
	}

	@Override
	public void setBlack(boolean black) {
		this.mBlack = black;
	}

	@Override
	public void setVisits(String visitsString) {
		// Integer.parseInt also throws NumberFormatException for null, so null text is caught here
		// and leaves visits unchanged.
		try {
			setVisits(Integer.parseInt(visitsString));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setRate(String rateString) {
		try {
			setRate(Float.parseFloat(rateString));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setScore(String scoreString) {
		try {
			setScore(Float.parseFloat(scoreString));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setScoreStDev( String stdevString ) {
		try {
			setScoreStDev(Float.parseFloat(stdevString));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	public List<String> getSequence() {
		return mSequence;
	}

	@Override
	public void setSequence(String[] strings) {
		Arrays.stream(strings).forEach(element -> {
			String move = element.trim();
			if (!move.isEmpty()) { mSequence.add(move); }
		});
	}

	@Override
	public String toString() {
		return "AbstractCandidate [mNextMove=" + getNextMove() + ", mVisits=" + getVisits() + ", mRate=" + getRate()
				+ ", mScore=" + getScore() + ", mSequenceString=" + getSequence() + ", mBlack=" + isBlack() + "]";
	}
}
