package net.calvavio.gtp.log;

/**
 * The implements of {@link Log}.
 *
 * @see Log
 * @see SimpleLogFactory
 */
public final class SimpleLog extends AbstractLog<SimpleCandidate> {

}
