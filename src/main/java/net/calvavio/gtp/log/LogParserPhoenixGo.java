package net.calvavio.gtp.log;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The log parser of PhoenixGo.
 *
 * @param <L> the implementation type of {@link Log}
 * @param <C> the implementation type of {@link Candidate}
 * @see Log
 * @see Candidate
 */
public class LogParserPhoenixGo<L extends Log<C>, C extends Candidate> extends AbstractLogParser<L, C> {
    private static final Pattern MOVE_PATTERN = Pattern
            .compile("(\\d+)th move\\([bw]\\): ([a-z]{2}), winrate=([^%]+)%,.*sims=(\\d+),.*");
    private static final Pattern COORD_PATTERN = Pattern.compile("^[a-z]{2}$");

    /**
     * Instantiates a new Log parser phoenix go.
     *
     * @param factory the factory of {@link Log}
     * @see LogFactory
     */
    public LogParserPhoenixGo(final LogFactory<L, C> factory) {
        super(factory);
    }

    @Override
    public final void parse(final L targetLog, final List<String> lines) {
        super.parse(targetLog, lines);

        boolean head = true;
        Matcher matcher;
        for (final String line : lines) {
            if ((matcher = MOVE_PATTERN.matcher(line)).find()) {
                if (head) {
                    head = false;
                    continue;
                }
                final String candidate = matcher.group(2);
                final String next = convertMove(candidate);
                final C gtpCandidate = getFactory().createCandidate();
                gtpCandidate.setName(targetLog.getName());
                gtpCandidate.setBlack(targetLog.isBlack());
                gtpCandidate.setNextMove(next);
                gtpCandidate.setVisits(matcher.group(4));
                gtpCandidate.setRate(matcher.group(3));
                gtpCandidate.setSequence(new String[]{next});
                targetLog.addCandidate(gtpCandidate);
            }
        }
    }

    /**
     * Converts the coordinate into the GTP style, skipping the column I.<br>
     *
     * ex.)aa -> A1, sa -> T1
     *
     * @param option The original coordinate string.
     * @return The converted coordinate string.
     */
    private static String convertMove(final String option) {
        final Matcher matcher;
        if ((matcher = COORD_PATTERN.matcher(option)).find()) {
            final char x = option.charAt(0);
            final char y = option.charAt(1);
            final char col = (char) (x < 'i' ? (x + 'A' - 'a') : (x + 'A' - 'a' + 1));
            final int row = y - 'a' + 1;
            return String.valueOf(col) + row;
        } else {
            return option;
        }
    }
}
