/*
 * Describes one candidate move read from an engine log: the move, visits, rate, score and its
 * spread, the following move sequence, the side and a name.
 */
package net.calvavio.gtp.log;

import java.util.List;

public interface Candidate {

	int getVisits();

	void setVisits(int visits);

	/**
	 * The String overloads take the raw text captured by the parsers.
	 */
	void setVisits(String visitsString);

	String getNextMove();

	void setNextMove(String nextMove);

	String getName();

	void setName(String name);

	List<String> getSequence();

	void setSequence(String[] strings);

	float getRate();

	void setRate(float rate);

	void setRate(String rateString);

	boolean isBlack();

	void setBlack(boolean black);

	float getScore();

	void setScore(float score);

	void setScore(String scoreString);

    float getScoreStDev();
    void setScoreStDev(float stdev);
    void setScoreStDev(String stdev);
}
