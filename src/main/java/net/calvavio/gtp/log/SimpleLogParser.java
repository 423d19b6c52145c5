/*
 * Parser that builds no candidates: logError buffers messages, and takeLog moves them into a new
 * SimpleLog tagged with this parser's name and the given side. createLog and parse likewise only
 * copy the given lines into a log.
 */
package net.calvavio.gtp.log;

import java.util.ArrayList;
import java.util.List;

public class SimpleLogParser implements LogParser {
    private final List<String> lines = new ArrayList<>();
    private String name;
    private SimpleLogFactory factory;

    @Override
    public final void logError(final String message) {
        lines.add(message);
    }

    private static void addLines(final SimpleLog target, final List<String> lines) {
        target.setLines(lines);
    }

    @Override
    public final void setName(final String option) {
        name = option;
    }

    private SimpleLog extractLog(final boolean black) {
        // Works on the parser's own buffer; newSimpleLog has already emptied it, so the buffer
        // starts empty for the next log.
        final SimpleLog log = newSimpleLog(black, lines);
        lines.clear();
        return log;
    }

    @Override
    public final Log takeLog(final boolean black) {
        return extractLog(black);
    }

    @Override
    public final void parse(final Log targetLog, final List lines) {
        addLines((SimpleLog) targetLog, lines);
    }

    private SimpleLog newSimpleLog(final boolean black, final List<String> lines) {
        final SimpleLog sl = new SimpleLog();
        sl.setBlack(black);
        sl.setName(name);
        addLines(sl, lines);
        // The passed list is cleared after its lines were copied, so a caller of createLog gets
        // its own list back empty.
        lines.clear();
        return sl;
    }

    @Override
    public final Log createLog(final boolean black, final List lines) {
        return newSimpleLog(black, lines);
    }

    @Override
    public final LogFactory<SimpleLog, SimpleCandidate> getFactory() {
        if (factory == null) {
            factory = new SimpleLogFactory();
        }
        return factory;
    }

    @Override
    public String toString() {
        return "SimpleLogParser{" +
                "lines=" + lines +
                ", name='" + name + '\'' +
                ", mFactory=" + factory +
                '}';
    }
}
