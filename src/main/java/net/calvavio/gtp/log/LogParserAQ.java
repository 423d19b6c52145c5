/*
 * Reads a table section. Lines up to and including the one starting "total games=" are skipped,
 * and a "|move|" heading row discards the candidates collected so far. Every other row starting
 * with "|" becomes a candidate.
 */
package net.calvavio.gtp.log;

import java.util.List;

public class LogParserAQ<L extends Log<C>, C extends Candidate> extends AbstractLogParser<L, C> {

	/**
	 * Constructor.
	 *
	 * @param factory
	 */
	public LogParserAQ(LogFactory<L, C> factory) {
		super(factory);
	}

	@Override
	public final void parse(L log, List<String> list) {
		super.parse(log, list);

		boolean started = false;
		for (String s : list) {
			if (!started) {
				if (s.startsWith("total games=")) { started = true; }
				continue;
			}
			if (s.startsWith("|move|")) {
				log.clearCandidates();
			} else if (s.startsWith("|")) {
				C cand = getFactory().createCandidate();
				cand.setName(log.getName());
				cand.setBlack(log.isBlack());
				// The leading pipe leaves an empty first element, so columns 1, 2, 3 and 7 hold
				// the move, visits, rate and the "->"-joined sequence.
				String[] arr = s.split("\\|");
				cand.setNextMove(arr[1].trim());
				cand.setVisits(arr[2].trim());
				cand.setRate(arr[3].trim());
				cand.setSequence(arr[7].split("->"));
				log.addCandidate(cand);
			}
		}
	}
}
