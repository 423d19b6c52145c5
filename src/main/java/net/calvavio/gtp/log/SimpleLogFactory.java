package net.calvavio.gtp.log;

/**
 * The implements of {@link LogFactory}.
 *
 * @see Log
 * @see Candidate
 * @see SimpleLog
 * @see SimpleCandidate
 */
public final class SimpleLogFactory implements LogFactory {
    @Override
    public SimpleLog createLog() {
        return new SimpleLog();
    }

    @Override
    public SimpleCandidate createCandidate() {
        return new SimpleCandidate();
    }
}
