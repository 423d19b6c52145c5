/*
 * Each line is trimmed and split on "info", and every piece matching infoPattern, with its fields
 * in that exact order, becomes a candidate.
 */
package net.calvavio.gtp.log;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogParserLzAnalyze<L extends Log<C>,C extends Candidate> extends AbstractLogParser<L, C> {

	public LogParserLzAnalyze(LogFactory<L, C> factory) {
		super(factory);
	}

	/**
	 * All values are integers; pv moves are a letter plus one or two digits, each followed by a
	 * space or the end.
	 */
	private static final Pattern infoPattern = Pattern.compile(" *move ([A-Z]\\d{1,2}) visits (\\d+) winrate (\\d+) prior (\\d+) lcb (\\d+) order (\\d+) pv (([A-Z]\\d{1,2}(?: |$))+)");

	@Override
	public void parse(L log, List<String> list) {
		super.parse(log, list);
		for( var line : list )
		{
			for( var s : line.trim().split("info") )
			{
				Matcher matcher;
				if ((matcher = infoPattern.matcher(s)).find()) {
					C cand = this.getFactory().createCandidate();
					cand.setName(log.getName());
					cand.setBlack(log.isBlack());
					cand.setNextMove(matcher.group(1));
					// The win rate arrives in hundredths of a percent: 5123 becomes 51.23.
					cand.setRate(Integer.parseInt(matcher.group(3)) / 100.0f);
					cand.setVisits(matcher.group(2));
					cand.setSequence(matcher.group(7).split("\\s"));
					log.addCandidate(cand);
				}
			}
		}
	}

}
