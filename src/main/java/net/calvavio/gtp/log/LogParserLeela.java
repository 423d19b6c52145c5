/*
 * Reads move lines of the form "move -> visits (W) (U) (R or V) (N) PV". A line starting "MC
 * winrate=" or containing "book moves," discards the earlier candidates, so only those after the
 * last such line remain.
 */
package net.calvavio.gtp.log;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogParserLeela<L extends Log<C>,C extends Candidate> extends AbstractLogParser<L, C> {

	public LogParserLeela(LogFactory<L, C> factory) {
		super(factory);
	}

	/**
	 * The W bracket is optional. Group 6, the R or V percentage, becomes the rate, while groups 4,
	 * 5 and 7 are captured but not used.
	 */
	private static final Pattern candidatePattern = Pattern.compile("\\s*([A-Za-z0-9]+)\\s*->\\s*(\\d+)\\s*(\\(W:\\s*([0-9.]+)%\\)\\s*)?\\(U:\\s*([0-9.]+)%\\)\\s*\\([RV]:\\s*([0-9.]+)%:\\s*\\d+\\)\\s*\\(N:\\s*([0-9.]+)%\\)\\s*PV:\\s*([A-Za-z0-9\\s]+)");

	@Override
	public void parse(L log, List<String> list) {
		super.parse(log, list);

		for( var s : list )
		{
			if( s.startsWith("MC winrate=") ) { log.clearCandidates(); continue; }
			if( s.contains(  "book moves," ) ) { log.clearCandidates(); continue; }


			Matcher matcher;
			if ((matcher = candidatePattern.matcher(s)).find()) {

				C cand = this.getFactory().createCandidate();
				cand.setName(log.getName());
				cand.setBlack(log.isBlack());
				cand.setNextMove(matcher.group(1));
				cand.setVisits(matcher.group(2));
				cand.setRate(matcher.group(6));
				cand.setSequence(matcher.group(8).split("\\s"));
				log.addCandidate(cand);
			}
		}
	}

}
