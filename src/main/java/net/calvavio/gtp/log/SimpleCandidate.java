/*
 * Plain mutable holder of one candidate move's values, with no checks on what is set; a new object
 * has zero visits, rate and scores and a null move and name.
 */
package net.calvavio.gtp.log;

/**
 * The implements of {@link Candidate}
 *
 * @see Candidate
 * @see SimpleLogFactory
 */
public class SimpleCandidate extends AbstractCandidate {
    /**
     * A candidate left at the default of zero visits is dropped by AbstractLog.addCandidate, so
     * visits must be set before the candidate is added.
     */
    private int visits;
    private String nextMove;
    private String name;
    private float rate;
    private float score;
    private float scoreStDev;

    @Override
    public int getVisits() {
        return visits;
    }

    @Override
    public void setVisits(final int option) {
        visits = option;
    }

    @Override
    public String getNextMove() {
        return nextMove;
    }

    @Override
    public void setNextMove(final String option) {
        nextMove = option;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(final String option) {
        name = option;
    }

    @Override
    public float getRate() {
        return rate;
    }

    @Override
    public void setRate(final float option) {
        rate = option;
    }

    @Override
    public float getScore() {
        return score;
    }

    @Override
    public void setScore(final float option) {
        score = option;
    }

    @Override
    public float getScoreStDev() {
        return scoreStDev;
    }

    @Override
    public void setScoreStDev(final float option) {
        scoreStDev = option;
    }
}
