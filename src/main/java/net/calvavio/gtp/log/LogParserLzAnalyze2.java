/*
 * Reads analysis lines keyword by keyword. After the inherited parse adds its own matches, each
 * trimmed line is split on "info", and every piece, matched or not, adds a candidate filled only
 * with the fields found in it.
 */
package net.calvavio.gtp.log;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogParserLzAnalyze2<L extends Log<C>,C extends Candidate> extends LogParserLzAnalyze<L, C> {

	public LogParserLzAnalyze2(LogFactory<L, C> factory) {
		super(factory);
	}

	/**
	 * Accepts "pass" as a move, which infoPattern in the parent does not.
	 */
	private static final Pattern movePattern = Pattern.compile("move ([A-Z]\\d{1,2}|pass)");
	private static final Pattern visitsPattern = Pattern.compile("visits (\\d+)");
	private static final Pattern winratePattern = Pattern.compile("winrate (\\d+)");
	private static final Pattern pvPattern = Pattern.compile("pv (([A-Z]\\d{1,2} ?)+)");


	@Override
	public final void parse(L log, List<String> list) {
		super.parse(log, list);
		for( var line : list )
		{
			for( var s : line.trim().split("info") )
			{
				C cand = this.getFactory().createCandidate();
				cand.setName(log.getName());
				cand.setBlack(log.isBlack());
				fillCandidate(cand, s);
				log.addCandidate(cand);
			}
		}
	}

	private static void fillCandidate( Candidate candidate, String info )
	{
		Matcher matcher;
		if ((matcher = movePattern.matcher(info)).find()) {
			candidate.setNextMove(matcher.group(1));
		}
		if ((matcher = visitsPattern.matcher(info)).find()) {
			candidate.setVisits(matcher.group(1));
		}
		if ((matcher = winratePattern.matcher(info)).find()) {
			// The integer is in hundredths of a percent, so 4875 becomes 48.75.
			candidate.setRate( Integer.parseInt(matcher.group(1)) / 100.0f);
		}
		// No score or score spread is read in this format.
		if ((matcher = pvPattern.matcher(info)).find()) {
			candidate.setSequence(matcher.group(1).split("\\s"));
		}
	}
}
