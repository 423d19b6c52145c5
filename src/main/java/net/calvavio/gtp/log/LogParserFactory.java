package net.calvavio.gtp.log;

import net.calvavio.gtp.engine.AqEngine;
import net.calvavio.gtp.engine.GlobisAqzEngine;
import net.calvavio.gtp.engine.GtpEngine;
import net.calvavio.gtp.engine.KataGoEngine;
import net.calvavio.gtp.engine.LeelaEngine;
import net.calvavio.gtp.engine.LeelaZeroEngine;
import net.calvavio.gtp.engine.PhoenixGoEngine;
import net.calvavio.gtp.engine.SaiEngine;

/**
 * The factory of {@link LogParser}.
 *
 */
public final class LogParserFactory {

    private LogParserFactory() {
    }

    /**
     * Creates the {@link LogParser} instance.
     *
     * @param <L>     the implementation type of {@link Log}
     * @param <C>     the implementation type of {@link Candidate}
     * @param engine  the GTP engine instance
     * @param factory the factory instance of the log
     * @return the parser
     */
    public static <L extends Log<C>, C extends Candidate> LogParser<L, C> createParser(final GtpEngine engine, final
    LogFactory<L, C> factory) {
        final LogParser<L, C> parser;
        if (engine instanceof KataGoEngine) {
            parser = new LogParserKataAnalyze2<>(factory);
        } else if (engine instanceof SaiEngine) {
            parser = new LogParserSai<>(factory);
        } else if (engine instanceof LeelaZeroEngine) {
            parser = new LogParserLeelaZero<>(factory);
        } else if (engine instanceof LeelaEngine) {
            parser = new LogParserLeela<>(factory);
        } else if (engine instanceof GlobisAqzEngine) {
            parser = new LogParserAQ<>(factory);
        } else if (engine instanceof AqEngine) {
            parser = new LogParserAQ<>(factory);
        } else if (engine instanceof PhoenixGoEngine) {
            parser = new LogParserPhoenixGo<>(factory);
        } else {
            parser = new LogParserGeneric<>(factory);
        }
        parser.setName(engine.getName());
        return parser;
    }

    /**
     * Creates the {@link LogParser} instance.
     *
     * @param <L>     the implementation type of {@link Log}
     * @param <C>     the implementation type of {@link Candidate}
     * @param name    the name of GTP engine
     * @param factory the factory instance of the log
     * @return the parser
     */
    public static <L extends Log<C>, C extends Candidate> LogParser<L, C> createParser(final String name, final
    LogFactory<L, C> factory) {
        final LogParser<L, C> parser;
        final String nameLowerCase = name.toLowerCase();
        if (nameLowerCase.contains("lz-analyze")) {
            parser = new LogParserLzAnalyze2<>(factory);
        } else if ((nameLowerCase.contains("leela") && nameLowerCase.contains("zero")) || name.contains("ELF")) {
            parser = new LogParserLeelaZero<>(factory);
        } else if (nameLowerCase.contains("leela")) {
            parser = new LogParserLeela<>(factory);
        } else if (nameLowerCase.contains("katago") || nameLowerCase.contains("kata-analyze")) {
            parser = new LogParserKataAnalyze2<>(factory);
        } else if (nameLowerCase.contains("sai")) {
            parser = new LogParserSai<>(factory);
        } else if (nameLowerCase.contains("aq")) {
            parser = new LogParserAQ<>(factory);
        } else if (nameLowerCase.contains("phoenixgo")) {
            parser = new LogParserPhoenixGo<>(factory);
        } else {
            parser = new LogParserGeneric<>(factory);
        }
        parser.setName(name);
        return parser;
    }
}
