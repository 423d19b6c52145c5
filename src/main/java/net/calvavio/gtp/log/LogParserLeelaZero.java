/*
 * Runs the inherited Leela pass first, then scans the same lines again with a pattern that reads
 * the V percentage right after the visit count. A "Thinking at most" line discards every candidate
 * added so far, including those from the inherited pass.
 */
package net.calvavio.gtp.log;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogParserLeelaZero<L extends Log<C>, C extends Candidate> extends LogParserLeela<L, C> {

	public LogParserLeelaZero(LogFactory<L, C> factory) {
		super(factory);
	}

	/**
	 * Moves here must be uppercase letters and digits.
	 */
	private static final Pattern candidatePattern = Pattern.compile("\\s*([A-Z0-9]+)\\s*->\\s*(\\d+)\\s*\\(V:\\s*([0-9.]+)%\\).*PV:\\s*([A-Z0-9\\s]+)");

	@Override
	public final void parse(L log, List<String> list) {
		super.parse(log, list);

		for( var s : list )
		{
			if( s.startsWith( "Thinking at most" ) ) { log.clearCandidates(); continue; }

			Matcher matcher;
			if ((matcher = candidatePattern.matcher(s)).find()) {
				C cand = this.getFactory().createCandidate();
				cand.setName(log.getName());
				cand.setBlack(log.isBlack());
				cand.setNextMove(matcher.group(1));
				cand.setVisits(matcher.group(2));
				cand.setRate(matcher.group(3));
				cand.setSequence(matcher.group(4).split("\\s"));
				log.addCandidate(cand);
			}
		}
	}
}
