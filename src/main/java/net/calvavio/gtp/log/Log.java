package net.calvavio.gtp.log;

import java.util.List;
import java.util.Set;

/**
 * The interface of the analyzing log of GTP engine.
 *
 * @param <C> the implementation type of {@link Candidate}
 * @see Candidate
 */
public interface Log<C extends Candidate> {


    /**
     * Judges if the result is of black.
     *
     * @return true if of black
     */
    boolean isBlack();

    /**
     * Sets the Black.
     *
     * @param option true if this instance is of black
     */
    void setBlack(boolean option);

    /**
     * Gets name.
     *
     * @return The name of a GTP engine
     */
    String getName();

    /**
     * Sets the name of this log.
     *
     * @param option The name of this log
     */
    void setName(String option);

    /**
     * Gets the lines of {@link net.calvavio.gtp.GtpData} of this log.
     *
     * @return lines of the {@link net.calvavio.gtp.GtpData}
     */
    List<String> getLines();

    /**
     * Sets the lines of {@link net.calvavio.gtp.GtpData} of this log.
     *
     * @param lines {@link #getLines()}
     */
    void setLines(List<String> lines);

    /**
     * Clears all candidates in this log.
     */
    void clearCandidates();

    /**
     * Adds the candidate.
     *
     * @param option the {@link Candidate}
     */
    void addCandidate(C option);

    /**
     * Gets all candidates of this log.
     *
     * @return the candidates of this log
     */
    Set<C> getCandidates();
}
