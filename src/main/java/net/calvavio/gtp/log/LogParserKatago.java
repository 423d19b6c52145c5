/*
 * Reads a text summary: lines are ignored until the first one starting with "---", and from there
 * each line matching candidatePattern becomes a candidate.
 */
package net.calvavio.gtp.log;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogParserKatago<L extends Log<C>,C extends Candidate> extends AbstractLogParser<L, C> {

	private LogParserKatago(LogFactory<L, C> factory) {
		super(factory);
	}

	/**
	 * Groups: 1 is the move, 2 the value before "c" (not used), 3 the bracketed score, 4 the N
	 * count taken as visits, and 5 the moves after "--".
	 */
	private static final Pattern candidatePattern = Pattern.compile("^([A-Z]\\d{1,2}) *:.* +S +(-?[\\d.]+)c +\\( *([-+\\d.]+)\\) +.* +N +(\\d+) +-- +([A-Z0-9 ]+)");

	@Override
	public final void parse(L log, List<String> list) {
		super.parse(log, list);
		boolean start = false;
		for( var s : list )
		{
			if( !start && !s.startsWith("---") ) continue;
			start = true;

			Matcher matcher;
			if ((matcher = candidatePattern.matcher(s)).find()) {
				C cand = this.getFactory().createCandidate();
				cand.setName(log.getName());
				cand.setBlack( log.isBlack());
				cand.setNextMove(matcher.group(1));
				cand.setScore(matcher.group(3));
				// The rate is set to 50 for every candidate here.
				cand.setRate( 50.0f );
                cand.setVisits(matcher.group(4));
				cand.setSequence( matcher.group(5).split("\\s"));
				log.addCandidate(cand);
			}
		}
	}
}
