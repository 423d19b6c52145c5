package net.calvavio.gtp.log;

/**
 * The factory interface of the analyzing log of GTP engine.
 *
 * @param <L> the implementation type of {@link Log}
 * @param <C> the implementation type of {@link Candidate}
 * @see Log
 * @see Candidate
 */
public interface LogFactory<L extends Log<C>, C extends Candidate> {

    /**
     * Prepares the new {@link Log} instance.
     *
     * @return A new instance with L type of {@link Log}
     */
    L createLog();

    /**
     * Prepares the new {@link Candidate} instance.
     *
     * @return A new instance with C type of {@link Candidate}
     */
    C createCandidate();
}
