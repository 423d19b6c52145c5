/*
 * Holds one engine analysis result: the raw output lines, the engine name, the side it is for and
 * a sorted set of move candidates. A parser fills it through setLines, setName, setBlack and
 * addCandidate, and readers get the same live sorted set from either getSortedCandidates or
 * getCandidates.
 */
package net.calvavio.gtp.log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * The abstract Log.
 *
 * @param <C> the implementation type of {@link Candidate}
 * @see Candidate
 */
public abstract class AbstractLog<C extends Candidate> implements Log<C> {

    /**
     * The constant VERSION.
     */
    private static final int VERSION = 1;
    /**
     * The Lines.
     */
    private final List<String> lines = new ArrayList<>();
    /**
     * The Name.
     */
    private String name;

    /**
     * The Black.
     */
    private boolean black;

    /**
     * The Candidates.
     */
    private final SortedSet<C> candidates = new TreeSet<>();

    @Override
    public final List<String> getLines() {
        // Returns the owned list itself, so changes made by the caller show up in this log.
        return lines;
    }

    @Override
    public final void setLines(final List<String> newLines) {
        // Copies the given lines into the owned list, so later changes to the argument's list do
        // not reach this log.
        lines.clear();
        lines.addAll(newLines);
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final void setName(final String option) {
        name = option;
    }

    @Override
    public final boolean isBlack() {
        return black;
    }

    @Override
    public final void setBlack(final boolean option) {
        black = option;
    }

    /**
     * Gets sorted candidates.
     *
     * @return the sorted {@link Candidate}
     */
    public final SortedSet<C> getSortedCandidates() {
        return candidates;
    }

    @Override
    public final void addCandidate(final C option) {
        final int visits = option.getVisits();
        // A candidate with zero or negative visits is dropped without notice.
        if (visits <= 0) {
            return;
        }
        // The TreeSet orders by the candidates' compareTo, and a candidate that compares equal to
        // one already present is not added.
        candidates.add(option);
    }

    @Override
    public final void clearCandidates() {
        candidates.clear();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() +
                " [mName=" + name +
                ", mBlack=" + black +
                ", mCandidates=" + candidates +
                "]";
    }

    @Override
    public final Set<C> getCandidates() {
        return this.getSortedCandidates();
    }
}
