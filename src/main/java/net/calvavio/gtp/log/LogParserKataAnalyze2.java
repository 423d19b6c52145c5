/*
 * Reads analysis lines keyword by keyword instead of with one fixed-order pattern. Each line is
 * split on "info" and every piece becomes a candidate. fillCandidate sets only the fields whose
 * keyword it finds, so absent fields keep the candidate's defaults. The inherited parse runs first
 * and adds its own matches to the same log before these.
 */
package net.calvavio.gtp.log;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogParserKataAnalyze2<L extends Log<C>,C extends Candidate> extends LogParserKataAnalyze<L, C> {

	public LogParserKataAnalyze2(LogFactory<L, C> factory) {
		super(factory);
	}

	/**
	 * Moves may be "pass" here, unlike in the pv pattern.
	 */
	private static final Pattern movePattern = Pattern.compile("move ([A-Z]\\d{1,2}|pass)");
	private static final Pattern visitsPattern = Pattern.compile("visits (\\d+)");
	/**
	 * The optional exponent accepts tiny rates such as 1.5e-05; the value is multiplied by 100, so
	 * 0.523 is stored as 52.3.
	 */
	private static final Pattern winratePattern = Pattern.compile("winrate ([\\d.]+(e-\\d+)?)");
	private static final Pattern scoreStdevPattern = Pattern.compile("scoreStdev ([\\d.]+)");
	private static final Pattern scoreLeadPattern = Pattern.compile("scoreLead ([\\d.-]+)");
	private static final Pattern scoreMeanPattern = Pattern.compile("scoreMean ([\\d.-]+)");
	private static final Pattern pvPattern = Pattern.compile("pv (([A-Z]\\d{1,2} ?)+)");

	@Override
	public final void parse(L log, List<String> lines) {
		super.parse(log, lines);
		for (String line : lines) {

			String lineCopy = line;

			String[] infos = lineCopy.split( "info" );
            for( String info : infos )
            {
                C cand = this.getFactory().createCandidate();
                cand.setName(log.getName());
                cand.setBlack(log.isBlack());
                fillCandidate(cand, info);
                log.addCandidate(cand);
            }
		}
	}

	private static void fillCandidate(Candidate candidate, String info) {
		Matcher matcher;
		if ((matcher = movePattern.matcher(info)).find()) {
			candidate.setNextMove(matcher.group(1));
		}
		if ((matcher = visitsPattern.matcher(info)).find()) {
			candidate.setVisits(matcher.group(1));
		}
		if ((matcher = winratePattern.matcher(info)).find()) {
			candidate.setRate(Float.parseFloat(matcher.group(1)) * 100);
		}
		// scoreLead is preferred; scoreMean is used only when no scoreLead appears.
		if ((matcher = scoreLeadPattern.matcher(info)).find()) {
			candidate.setScore(matcher.group(1));
		} else if ((matcher = scoreMeanPattern.matcher(info)).find()) {
			candidate.setScore(matcher.group(1));
		}
		if ((matcher = scoreStdevPattern.matcher(info)).find()) {
			candidate.setScoreStDev(matcher.group(1));
		}
		if ((matcher = pvPattern.matcher(info)).find()) {
			// The captured pv stops at the first move that is not a letter plus digits, so "pv D4
			// Q16 pass" yields D4 and Q16.
			candidate.setSequence(matcher.group(1).split("\\s"));
		}
	}
}
