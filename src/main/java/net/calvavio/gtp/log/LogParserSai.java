package net.calvavio.gtp.log;

/**
 * The log parser of Sai.
 *
 * @param <L> the implementation type of {@link Log}
 * @param <C> the implementation type of {@link Candidate}
 * @see Log
 * @see Candidate
 */
public class LogParserSai<L extends Log<C>, C extends Candidate> extends LogParserLeelaZero<L, C> {
    /**
     * Instantiates a new Log parser sai.
     *
     * @param factory the factory of {@link Log}
     * @see LogFactory
     */
    public LogParserSai(final LogFactory<L, C> factory) {
        super(factory);
    }
}
