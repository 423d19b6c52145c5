package net.calvavio.gtp.log;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogParserKataAnalyze<L extends Log<C>,C extends Candidate> extends AbstractLogParser<L, C> {

	public LogParserKataAnalyze(LogFactory<L, C> factory) {
		super(factory);
	}

	/**
	 * Group 9 is the whole pv, each move followed by a space or the end. A line lacking any of the fixed
	 * fields does not match.
	 */
	private static final Pattern infoPattern = Pattern.compile(".*move ([A-Z]\\d{1,2}) visits (\\d+) .* winrate ([\\d.]+) scoreMean ([\\d.-]+) scoreStdev ([\\d.]+) prior ([\\d.]+) lcb ([\\d.]+) .* order (\\d+) pv (([A-Z]\\d{1,2}(?: |$))+)");

	@Override
	public void parse(L log, List<String> list) {
		super.parse(log, list);
		for( var line : list )
		{
			// One line can hold several "info" records, and each piece is matched on its own.
			for( var s : line.split("info") )
			{
				Matcher matcher;
				if ((matcher = infoPattern.matcher(s)).find()) {
					C cand = this.getFactory().createCandidate();
					cand.setName(log.getName());
					cand.setBlack(log.isBlack());
					cand.setNextMove(matcher.group(1));
					cand.setVisits(matcher.group(2));
					// Winrate is a fraction, so 0.523 becomes 52.3.
					cand.setRate(Float.parseFloat(matcher.group(3)) * 100);
					cand.setScore(matcher.group(4));
					cand.setScoreStDev(matcher.group(5));
					cand.setSequence(matcher.group(9).split("\\s"));
					log.addCandidate(cand);
				}
			}
		}
	}

}
