/*
 * Parses sections exactly as LogParserLzAnalyze2 does, adding no behavior of its own.
 */
package net.calvavio.gtp.log;

public class LogParserGeneric<L extends Log<C>, C extends Candidate> extends LogParserLzAnalyze2<L, C> {
	public LogParserGeneric(LogFactory<L, C> factory) {
		super(factory);
	}
}
