package net.calvavio.gtp.log;

import java.util.List;
import java.util.regex.Pattern;

/**
 * The parser interface for analysis logs of GTP engine.
 *
 * @param <L> the implementation type of {@link Log}
 * @param <C> the implementation type of {@link Candidate}
 * @see Log
 * @see Candidate
 */
public interface LogParser<L extends Log<C>, C extends Candidate> extends LogObserver {

    /**
     * The prefix of the log start line.
     */
    String LOG_HEADER_PREFIX = "<!-- LOG_";
    /**
     * The suffix of the log start line.
     */
    String LOG_HEADER_SUFFIX = "_START -->";
    /**
     * The prefix of the log end line.
     */
    String LOG_FOOTER_PREFIX = "<!-- LOG_";
    /**
     * The suffix of the log end line.
     */
    String LOG_FOOTER_SUFFIX = "_END -->";
    /**
     * The pattern for the log start line.
     */
    Pattern LOG_HEADER_PATTERN = Pattern.compile(LOG_HEADER_PREFIX + "(.*)" + LOG_HEADER_SUFFIX);

    /**
     * Creates the new log instance.
     *
     * @param isBlack true if the log is of black
     * @param lines   the list of analyzing result lines of {@link net.calvavio.gtp.GtpData}
     * @return the instance of the Log
     */
    L createLog(boolean isBlack, List<String> lines);

    /**
     * Parses the log.
     *
     * @param targetLog the new empty log
     * @param lines     the list of analyzing result lines of {@link net.calvavio.gtp.GtpData}
     */
    void parse(L targetLog, List<String> lines);

    /**
     * Sets the name of this parser.
     *
     * @param option the parser name
     */
    void setName(String option);

    /**
     * Takes the log built from the collected lines.
     *
     * @param isBlack true if the log is of black
     * @return <code>Log</code> instance
     */
    L takeLog(boolean isBlack);

    /**
     * Gets the factory of this parser.
     *
     * @return the factory instance
     */
    LogFactory<L, C> getFactory();

    /**
     * Sets the board size of the analysed position. The parsers read vertices as text, so none of
     * them needs it.
     *
     * @param boardSize the board size
     */
    default void setBoardSize(int boardSize) {
    }
}
