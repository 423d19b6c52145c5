/*
 * Holds a game result as a winner summary, a way of winning and a score string, and converts it
 * between result strings such as B+3.5 or W+R, ResultBean flags and localized display text. parse
 * and fromBean build instances; the fields have no public setters, so toBean, format and the
 * getters only read them. parse accepts the ASCII forms plus localized forms given as resource
 * strings and regexes, and keeps anything it cannot read as a custom score with a NULL summary.
 * format picks words for the winner from the summary and then builds the sentence from the detail.
 */
package net.calvavio.board;

import java.util.Locale;

import net.calvavio.resources.Res;

public class ResultFormatter {
    
    /**
     * Who won; each label is the text used for that outcome in a compact result string, and NULL
     * means no outcome was read.
     */
    public static enum Summary {
        
        NULL(""),
        /**
         * black wins.
         */
        BLACK_WIN("B+"),
        /**
         * white wins.
         */
        WHITE_WIN("W+"),
        /**
         * draw.
         */
        JIGO("0"),
        /**
         * void result.
         */
        VOID("Void"),
        /**
         * unknown result.
         */
        UNKNOWN("?");
        
        private final String label;
        
        private static Summary byName(String arg) {
            return Enum.valueOf(Summary.class, arg);
        }
        
        private Summary(String txt) {
            this.label = txt;
        }
        
        @Override
        public final String toString() {
            return this.label;
        }
    }
    
    /**
     * How the game was won; the labels are the letters written after the winner prefix, and SCORE
     * has none because the number follows instead.
     */
    public static enum Detail {
        NULL(""),
        SCORE(""),
        RESIGN("R"),
        TIME("T"),
        FORFEIT("F");
        
        private final String label;
        
        private static Detail byName(String arg) {
            return Enum.valueOf(Detail.class, arg);
        }
        
        private Detail(String txt) {
            this.label = txt;
        }
        
        @Override
        public final String toString() {
            return this.label;
        }
    }

    private Summary summary = Summary.NULL;
    private Detail detail = Detail.NULL;
    /**
     * Score text as read, or the whole input when it matched no known form; empty when there is
     * none.
     */
    private String score = "";

    public ResultFormatter() {
    }
    
    private ResultFormatter(Summary summary) {
        this.summary = summary;
    }
    
    private ResultFormatter(Summary summary, Detail detail) {
        this.summary = summary;
        this.detail = detail;
    }

    private ResultFormatter(Summary summary, Detail detail, String score) {
        this.summary = summary;
        this.detail = detail;
        this.score = score;
    }
    
    private static ResultFormatter fromBean(ResultBean bean) {
        ResultFormatter result = new ResultFormatter();
        float floatScore;
        
        // Flags are checked in a fixed order, so if several are set black win takes precedence;
        // with none set the summary stays NULL.
        if (bean.isBlackWin()) {
            result.summary = Summary.BLACK_WIN;
        } else if (bean.isWhiteWin()) {
            result.summary = Summary.WHITE_WIN;
        } else if (bean.isJigo()) {
            result.summary = Summary.JIGO;
        } else if (bean.isUnknown()) {
            result.summary = Summary.UNKNOWN;
        } else if (bean.isResultVoid()) {
            result.summary = Summary.VOID;
        }
        
        // Likewise a score win is taken before resignation, time and forfeit.
        if (bean.isWinByScore()) {
            result.detail = Detail.SCORE;
            // A score of zero or less leaves the score string empty. The score is written with one
            // decimal in the default locale and a trailing .0 is dropped, e.g. 3.5 stays 3.5 while
            // 7.0 becomes 7.
            if ((floatScore = bean.getScore()) > 0) {
                String str = String.format(Locale.getDefault(), "%.1f", floatScore);
                if (str.endsWith(".0")) {
                    str = str.substring(0, str.length() - 2);
                }
                result.score = str;
            }
        } else if (bean.isWinByResignation()) {
            result.detail = Detail.RESIGN;
        } else if (bean.isWinOnTime()) {
            result.detail = Detail.TIME;
        } else if (bean.isWinByForfeit()) {
            result.detail = Detail.FORFEIT;
        }
        
        return result;
    }

    public static ResultFormatter parse(String src) {
        // Checks run in order jigo, black, white, void, unknown, so a bare 0 is always a draw. For
        // example B+12.5 gives BLACK_WIN, detail SCORE and score 12.5, while W+R gives WHITE_WIN,
        // detail RESIGN and an empty score.
        src = src.trim();
        ResultFormatter r = new ResultFormatter();
        if (src.equals("0") || src.matches(Res.getString("result_format_jigo_regex"))) {
            r.summary = Summary.JIGO;
        } else if (src.startsWith("B+") || src.startsWith("b+")
                || src.matches(Res.getString("result_format_black_win_regex"))) {
            r.summary = Summary.BLACK_WIN;
            parseScore(r, src);
        } else if (src.startsWith("W+") || src.startsWith("w+")
                || src.matches(Res.getString("result_format_white_win_regex"))) {
            r.summary = Summary.WHITE_WIN;
            parseScore(r, src);
        } else if (src.equalsIgnoreCase("Void") || src.matches(Res.getString("result_format_void_regex"))) {
            r.summary = Summary.VOID;
        } else if (src.equals("?") || src.matches(Res.getString("result_format_unknown_regex"))) {
            r.summary = Summary.UNKNOWN;
        } else {
            // custom value
            r.score = src;
        }
        return r;
    }

    public final Detail getDetail() {
        return detail;
    }

    private void setDetail(Detail detail) {
        this.detail = detail;
    }

    public final String getScore() {
        return score;
    }

    private void setScore(String score) {
        this.score = score;
    }

    public final Summary getSummary() {
        return summary;
    }

    private void setSummary(Summary summary) {
        this.summary = summary;
    }

    private static void parseScore(ResultFormatter r, String s) {
        // Too short to hold anything after a two-character prefix, e.g. plain B+ leaves detail
        // NULL and score empty.
        if (s.length() < 3) {
            return;
        }

        String score;
        String blackJp = Res.getString("result_format_black_jp");
        String whiteJp = Res.getString("result_format_white_jp");
        String blackZh = Res.getString("result_format_black_zh");
        String resignJp = Res.getString("result_format_resign_jp");
        String resignZh = Res.getString("result_format_resign_zh");
        String timeJp = Res.getString("result_format_time_jp");

        // ASCII prefixes take two characters off and the localized winner prefixes take one;
        // anything else, such as a string matched only by a regex, is read whole.
        if (s.startsWith("B+") || s.startsWith("W+") || s.startsWith("b+") || s.startsWith("w+")) {
            score = s.substring(2).trim();
        } else if (s.startsWith(blackJp) || s.startsWith(whiteJp) || s.startsWith(blackZh)) {
            score = s.substring(1).trim();
        } else {
            score = s;
        }

        // Resign, time and forfeit keywords set only the detail and leave the score empty; the
        // localized resign and time words may appear anywhere in the text.
        if (score.equalsIgnoreCase("R") || score.equalsIgnoreCase("Resign") || score.contains(resignJp)
                || score.contains(resignZh)) {
            r.detail = Detail.RESIGN;
        } else if (score.equalsIgnoreCase("T") || score.equalsIgnoreCase("Time") || score.contains(timeJp)) {
            r.detail = Detail.TIME;
        } else if (score.equalsIgnoreCase("F") || score.equalsIgnoreCase("Forfeit")) {
            r.detail = Detail.FORFEIT;
        } else {
            try {
                // The score text is stored whether or not it parses, but only a number makes the
                // detail SCORE; e.g. B+abc keeps score abc with detail NULL.
                Float.parseFloat(score);
                r.detail = Detail.SCORE;
            } catch (NumberFormatException e2) {}
            r.score = score;
        }
    }
    
    public final ResultBean toBean() {
        ResultBean bean = new ResultBean();
        // Sets at most one summary flag and one detail flag; NULL sets none.
        switch (this.summary) {
            case BLACK_WIN:
                bean.setBlackWin(true);
                break;
            case WHITE_WIN:
                bean.setWhiteWin(true);
                break;
            case JIGO:
                bean.setJigo(true);
                break;
            case UNKNOWN:
                bean.setUnknown(true);
                break;
            case VOID:
                bean.setResultVoid(true);
                break;
            default:
                break;
        }
        switch (this.detail) {
            case SCORE:
                bean.setWinByScore(true);
                break;
            case RESIGN:
                bean.setWinByResignation(true);
                break;
            case TIME:
                bean.setWinOnTime(true);
                break;
            case FORFEIT:
                bean.setWinByForfeit(true);
                break;
            default:
                break;
        }
        try {
            // Only a numeric score reaches the bean; text such as a custom result leaves the
            // bean's score untouched.
            float f = Float.parseFloat(score);
            bean.setScore(f);
        } catch (NumberFormatException ex) {
        }
        return bean;
    }

    private String toKey() {
        // Rebuilds the compact result string, e.g. BLACK_WIN, RESIGN and an empty score give B+R,
        // and a custom result with NULL summary and detail gives just its text.
        return this.summary.toString() + this.detail.toString() + this.score;
    }
    
    @Override
    public String toString() {
        return format(Locale.getDefault());
    }
    
    public final String format(Locale locale) {
       String str = "";
       String winner = "", loser = "";
       
       // Win summaries fill in winner and loser labels for the detail sentence; draw, unknown and
       // void set the complete text instead.
       switch (this.summary) {
           case BLACK_WIN:
               winner = Res.getBlack();
               loser = Res.getWhite();
               break;
           case WHITE_WIN:
               winner= Res.getWhite();
               loser = Res.getBlack();
               break;
           case JIGO:
               str = Res.getString("result_draw");
               break;
           case UNKNOWN:
               str = Res.getString("result_unknown");
               break;
           case VOID:
               str = Res.getString("result_void");
               break;
           default:
               break;
       }
       
       switch (this.detail) {
           case SCORE:
               // With a draw or other non-win summary the winner is empty, so the text starts
               // straight with the score phrase.
               return winner + separator(winner)
                       + String.format(Res.getString("result_win_by_score"),
                               localizeScore(score, locale));
           case RESIGN:
               return winner + separator(winner)
                       + Res.getString("result_win_by_resign");
           case TIME:
               // Japanese names the loser's loss on time before the winner's win; other locales
               // use the winner plus one phrase.
               if ("ja".equals(locale.getLanguage())) {
                    return loser + Res.getString("result_lose_on_time")
                        + winner + Res.getString("result_win");
               }
               return winner + " " + Res.getString("result_win_on_time");
           case FORFEIT:
               if ("ja".equals(locale.getLanguage())) {
                   return loser + Res.getString("result_lose_by_forfeit")
                           + winner + Res.getString("result_win");
               }
               return winner + " " + Res.getString("result_win_by_forfeit");
           case NULL:
               // No detail: a win becomes the colour plus the win word, a NULL summary returns the
               // raw custom score, and draw, unknown or void return the text set above.
               switch (this.summary) {
                   case BLACK_WIN:
                       str = Res.getBlack() + " " + Res.getString("result_win");
                       return str;
                   case WHITE_WIN:
                       str = Res.getWhite() + " " + Res.getString("result_win");
                       return str;
                   case NULL:
                       return score;
                   default:
                       return str;
               }
           default:
       }
       
       return str;
    }
    
    private static String separator(String winner) {
        // A space goes between winner and phrase only when the winner label is exactly Black or
        // White; any other label is joined directly.
        if ("Black".equals(winner) || "White".equals(winner)) {
            return " ";
        }
        return "";
    }
    
    public static String localize(String str) {
        return localizeScore(str, Locale.getDefault());
    }
    
    private static String localizeScore(String str, Locale locale) {
        if (str == null) {
            return "";
        }
        // Only Japanese gets score words; other languages see the score unchanged.
        if (!locale.getLanguage().startsWith("ja")) {
            return str;
        }
        
        String hanmoku = Res.getString("result_format_han_moku_jp");
        String mokuhan = Res.getString("result_format_moku_han_jp");
        String moku = Res.getString("result_format_moku_jp");
        
        // Half a point alone has its own wording; otherwise 3.5 becomes 3 plus the half-point
        // suffix, 7.0 and 7 become 7 plus the point suffix, and any other text, such as R, comes
        // back unchanged.
        if (str.equals("0.5") || str.equals(".5")) {
            return hanmoku;
        } 
        
        if ((str.endsWith(".5") || str.endsWith(".0"))) {
            String intString = str.substring(0, str.length() - 2);
            if (str.endsWith(".5")) {
                return intString + mokuhan;
            } else if (str.endsWith(".0")) {
                return intString + moku;
            }   
        } else {
            try {
                int i = Integer.parseInt(str);
                return i + moku;
            } catch (NumberFormatException e) {
            }
        }
        
        return str;
    }

}
