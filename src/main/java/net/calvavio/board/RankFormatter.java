package net.calvavio.board;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calvavio.resources.Res;

/**
 * Assists with replacing SGF rank codes (e.g. 2k) to more readable variants
 * (e.g. 2 Kyu).
 *
 */
public final class RankFormatter {
	private static final RankFormatter INSTANCE = new RankFormatter();
	/**
	 * Anchored: one or two digits, then d, k or p, with the rest kept as suffix. "100k" does not
	 * match.
	 */
	private static final Pattern RANK_PATTERN = Pattern.compile("^(\\d{1,2})([dkp])(.*)");
	
    private static String danLabel;
    private static String kyuLabel;
    private static String proLabel;
    private static String[] rankNames;

	private final Map<Locale, Map<String, String>> localizedRanks = new HashMap<>();

	private RankFormatter() {
	}

	/**
	 * Returns the instance, loading the labels on first use.
	 */
	public static RankFormatter getInstance() {
		// Labels are static and loaded once, on the first getInstance.
		if (rankNames == null) {
			loadLabels();
		}
		return INSTANCE;
	}
	
	private static void loadLabels() {
		danLabel = Res.getString("rank_dan");
        kyuLabel = Res.getString("rank_kyu");
        proLabel = Res.getString("rank_pro");
        // Eleven slots so ranks 1..10 index directly; slot 0 stays unused.
        rankNames = new String[11];
        rankNames[1] = Res.getString("rank_1");
        rankNames[2] = Res.getString("rank_2");
        rankNames[3] = Res.getString("rank_3");
        rankNames[4] = Res.getString("rank_4");
        rankNames[5] = Res.getString("rank_5");
        rankNames[6] = Res.getString("rank_6");
        rankNames[7] = Res.getString("rank_7");
        rankNames[8] = Res.getString("rank_8");
        rankNames[9] = Res.getString("rank_9");
        rankNames[10] = Res.getString("rank_10");
    }

	public final Map<String, String> getRanks() {
		return ranksFor(Locale.getDefault());
	}

	private Map<String, String> ranksFor(Locale locale) {
		Map<String, String> ranks;
		// Each locale's map is built once, then reused.
		if (localizedRanks.containsKey(locale)) {
			ranks = localizedRanks.get(locale);
		} else {
			ranks = buildRanks();
			localizedRanks.put(locale, ranks);
		}
		return ranks;
	}

	private Map<String, String> buildRanks() {
		Map<String, String> ranks = new LinkedHashMap<>();
		// LinkedHashMap keeps this order: blank, 9d down to 1d, 1k up to 50k, then 10p down to 1p.
		ranks.put("", "");
		for (int i = 9; i > 0; i--) {
			ranks.put(i + "d", rankName(i) + danLabel);
		}
		for (int i = 1; i <= 50; i++) {
			ranks.put(i + "k", i + kyuLabel);
		}
		for (int i = 10; i > 0; i--) {
			ranks.put(i + "p", rankName(i) + proLabel);
		}
		return ranks;
	}

	/**
	 * Formats the rank to more readable text.
	 * <p>
	 * The rank will be recognized if it starts with one or two digits followed by
	 * either k, d or p. E.g. 1p, 1d, 20k
	 * <p>
	 * If the rank is not recognized, it will be returned trimmed.
	 *
	 * @param rank SGF rank (e.g. 3k).
	 * @return More readable text version of the rank (e.g. 3 Kyu), or original rank
	 *         if not recognized.
	 */
	public final String formatRank(String rank) {
		if (rank != null && !"".equals(rank)) {
			rank = rank.trim();
			Matcher m = RANK_PATTERN.matcher(rank);
			if (m.find()) {
				int num = Integer.parseInt(m.group(1));
				String code = m.group(2);
				String suffix = m.group(3);
				if ("d".equals(code)) {
					// rankNames stops at 10, so dan 10 and above print as plain numbers. Pro
					// allows 10.
					if (num < 10) {
						return rankName(num) + danLabel + suffix;
					} else {
						return num + danLabel + suffix;
					}
				} else if ("k".equals(code)) {
					// Example: "3k?" gives "3", then kyuLabel, then "?".
					return num + kyuLabel + suffix;
				} else if ("p".equals(code)) {
					if (num <= 10) {
						return rankName(num) + proLabel + suffix;
					} else {
						return num + proLabel + suffix;
					}
				}
			}
		} else {
			return "";
		}
		// Unmatched input comes back trimmed; all-blank input becomes "".
		return rank;
	}
	
	private static String rankName(int i) {
		if (i <= 0 || i > 10) {
			return "" + i;
		}
		return rankNames[i];
	}
	
}
