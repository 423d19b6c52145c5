/*
 * Turns SGF handicap and komi values into display text. It rewrites them only when the default
 * locale's language starts with "ja", and returns other values as they are. The Japanese numerals
 * come from the numbers_jp resource, read once when the class loads. The character at index n of
 * that resource stands for the number n, for n from 2 to 9.
 */
package net.calvavio.board;

import java.util.Locale;

import net.calvavio.resources.Res;

/** ハンデキャップとコミの表示用文字列を作る. */
public final class HandicapKomiFormatter {
    private static final HandicapKomiFormatter INSTANCE = new HandicapKomiFormatter();
    private static final String JAPANESE_NUMBERS = Res.getString("numbers_jp");

    private HandicapKomiFormatter() {}

    public static HandicapKomiFormatter getInstance() {
        return INSTANCE;
    }

    /**
     * 言語によってハンデキャップの表示を変える.
     *
     * @param handi SGF のハンデキャップ
     * @return 表示用ハンデキャップ文字列.
     * 日本語以外の場合, または数値でない場合はそのまま返す.
     */
    public final String formatHandicap(String handi) {
        // An empty or missing handicap gives the handicap0 text in every locale, before the locale
        // test.
        if (handi == null || "".equals(handi)) return Res.getString("handicap0");
        if (!Locale.getDefault().getLanguage().startsWith("ja")) return handi;
        try {
            int handicap = Integer.parseInt(handi);
            if (handicap == 0) return Res.getString("handicap0");
            if (handicap == 1) return Res.getString("handicap1");
            StringBuilder b = new StringBuilder();
            // For example, "3" gives the character at index 3 of numbers_jp followed by the
            // handicap_moku text, while "13" or "-2" keep their decimal digits and take the same
            // suffix. Input that cannot be parsed as a number ends up at the final return
            // unchanged.
            b.append(handicap > 1 && handicap < 10 ? JAPANESE_NUMBERS.substring(handicap, handicap + 1) : String.valueOf(handicap))
             .append(Res.getString("handicap_moku"));
            return b.toString();
        } catch (NumberFormatException e) {
        }
        return handi;
    }

    /**
     * 表示用コミ文字列. 日本語以外の場合はそのまま返す.
     */
    public static String formatKomi(final String komi) {
        if (komi == null || "".equals(komi)) return "";
        if (!Locale.getDefault().getLanguage().startsWith("ja")) return komi;
        // Only the exact strings "0" and "0.0" count as no komi. "0.00" falls through to the Black
        // branch.
        if (komi.equals("0") || komi.equals("0.0")) return Res.getString("handicap_komi0");
        StringBuilder b = new StringBuilder();
        if (komi.startsWith("-")) {
            b.append(Res.getString("white"));
            // A negative komi is credited to White: the first character of the localized text is
            // dropped, together with the white label and the handicap_komidashi suffix.
            b.append(ResultFormatter.localize(komi).substring(1));
        } else {
            b.append(Res.getString("black"));
            b.append(ResultFormatter.localize(komi));
        }
        b.append(Res.getString("handicap_komidashi"));
        return b.toString();
    }

    /** 2-9 は日本語の数字にし, それ以外はそのままアラビア数字で表示する. */
    private static String toJapaneseNumber(int num) {
        return num > 1 && num < 10 ? JAPANESE_NUMBERS.substring(num, num + 1) :
            String.valueOf(num);
    }
}
