package net.calvavio.converter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calvavio.sgf.HandicapPlacement;
import net.calvavio.sgf.exception.UnsupportedHandicapException;

/**
 * 固定行形式の棋譜コンバーター
 *
 */
public final class FixedLineConverter extends AbstractConverter {
    /** 手順抽出 */
    private static final Pattern PLACEMENT_PATTERN =
        Pattern.compile("^PM[A-Z]{2}([BW])([A-Z])([A-Z])[A-Z]{2}$");

    /** デフォルトの碁盤サイズ */
    private static final int DEFAULT_BOARD_SIZE = 19;

    /** 変換後のSGF */
    private StringBuilder output;

    /** 碁盤サイズ */
    private int boardSize = DEFAULT_BOARD_SIZE;

    /**
     * 固定行形式の棋譜変換
     *
     * @param source 固定行形式の棋譜
     * @return SGF
     */
    @Override
    public synchronized String convert(String source) {
        // The separator constant comes from AbstractConverter and String.split treats it as a
        // regular expression; trailing empty lines are dropped by split.
        String[] lines = source.split(LINE_SEPARATOR);
        // 棋譜サイズは多めに
        output = new StringBuilder(4096);

        // 対局開始
        output.append("(;");
        // ファイル形式(FF[4])
        output.append("FF[4]");
        // ゲームの種類(囲碁=1固定)
        output.append("GM[1]");
        // 表示スタイル(0固定)
        output.append("ST[0]");
        // 文字コード出力
        output.append("CA[").append(charset.name()).append("]");

        // 行番号(0始まり)
        int lineNo = 0;
        // Every line, blank or not, advances lineNo, so each header field must sit at its fixed
        // position; indexes 6, 9 and 11 produce nothing.
        for (String raw : lines) {
            String line = raw.trim();

            if (lineNo > 11) {
                // 着手手順
                appendMove(line);
            } else if (lineNo == 1) {
                setBoardSize(line);
            } else if (lineNo == 2) {
                appendPlayer(line, "PW", "WR");
            } else if (lineNo == 3) {
                appendPlayer(line, "PB", "BR");
            } else if (lineNo == 4) {
                output.append("US[").append(escape(line)).append("]");
            } else if (lineNo == 5) {
                // ハンデ数
                appendHandicap(line);
            } else if (lineNo == 6) {
                // 未使用
            } else if (lineNo == 7) {
                // コミ
                appendKomi(line);
            } else if (lineNo == 8) {
                appendDate(line);
            } else if (lineNo == 9) {
                // 未使用
            } else if (lineNo == 10) {
                // 結果
                output.append("RE[").append(escape(line)).append("]");
            } else if (lineNo == 11) {
                // 未使用
            } else if (lineNo == 0) {
                // 対局名
                output.append("GN[").append(escape(line)).append("]");
            }

            // 対局データの先頭行は0
            lineNo++;
        }
        // ゲームツリーの終了
        output.append(")");

        return output.toString();
    }

    /**
     * 指手パース.
     *
     * @param line 指手行
     */
    private void appendMove(String line) {
        Matcher matcher;
        // The anchors make the pattern match the whole trimmed line, as in PMAABDDAA; any other
        // line, blank ones included, is skipped without output.
        if (!(matcher = PLACEMENT_PATTERN.matcher(line)).find()) {
            // パース失敗
            return;
        }
        // 小文字にして1つ前の文字に変換
        char x = (char) (matcher.group(2).toLowerCase().toCharArray()[0] - 1);
        // Each coordinate letter is one past its SGF letter: D lowers to d and steps back to c, so
        // PMAABDDAA becomes ;B[cc].
        char y = (char) (matcher.group(3).toLowerCase().toCharArray()[0] - 1);
        // 座標ノードB[..]/W[..]の出力
        output.append(";").append(matcher.group(1));
        output.append("[").append(x).append(y).append("]");
    }

    /**
     * 日付形成
     *
     * @param line 行データ
     */
    private void appendDate(String line) {
        int dateLen = line.length();
        output.append("DT[");
        // Fields are split by length alone: 12345678 gives DT[1234-56-78], 123456 gives
        // DT[1234-56], and a line under four characters gives DT[].
        if (dateLen >= 4) {
            output.append(escape(line.substring(0, 4)));
        }
        if (dateLen >= 6) {
            output.append("-").append(escape(line.substring(4, 6)));
        }
        if (dateLen >= 8) {
            output.append("-").append(escape(line.substring(6, 8)));
        }
        output.append("]");
    }

    /**
     * コミを追加(0.5を加算)
     *
     * @param line 行データ
     */
    private void appendKomi(String line) {
        try {
            // Half a point is always added, so 6 becomes KM[6.5] and 6.5 becomes KM[7.0]; a
            // non-numeric line adds no KM.
            double komi = Double.parseDouble(line);
            // .5込み
            komi += 0.5d;
            output.append("KM[").append(komi).append("]");
       } catch (NumberFormatException e) {
           // bad value
       }
    }

    /**
     * ハンデ追加
     *
     * @param line 行データ
     */
    private void appendHandicap(String line) {
        try {
            int handicap = Integer.parseInt(line);
            // Handicaps below 2 write nothing. HA is appended before the stone lookup, so if
            // getHandicapString throws, HA[n] stays without stones and the exception is only
            // printed.
            if (handicap >= 2) {
                output.append("HA[").append(handicap).append("]");
                // 置石を追加
                output.append(HandicapPlacement.getInstance().getHandicapString(boardSize, handicap));
            }
        } catch (NumberFormatException nfe) {
            // bad value
        } catch (UnsupportedHandicapException e) {
            e.printStackTrace();
        }
    }

    /**
     * 対局者氏名の反映
     *
     * @param line 行データ
     * @param nameP SGF氏名プロパティ(PB|PW)
     * @param rankP SGF段級位プロパティ(BR|WR)
     */
    private void appendPlayer(String line, String nameP, String rankP) {
        // 最後のスペースで氏名と段級位を分割
        int rankIndex = line.lastIndexOf(" ");
        // Splitting at the last space keeps multi-word names intact: Some Name 3段 gives name Some
        // Name and rank 3d. A line with no space writes neither property.
        if (rankIndex <= 0 || rankIndex >= line.length()) {
            return;
        }

        String name = escape(line.substring(0, rankIndex).trim());

        // 段級位部分のエスケープ
        String rank = normalizeRank(escape(line.substring(rankIndex + 1)));

        // SGF形式で出力
        output.append(nameP).append("[").append(name).append("]");
        output.append(rankP).append("[").append(rank).append("]");
    }

    /**
     * ランク文字を半角英字に修正
     *
     * @param rank 段級位文字列
     * @return 半角に修正したランク文字列
     */
    private static String normalizeRank(String rank) {
        // 段Pをp
        String ret = rank.replace("段P", "p");
        // 段をd
        ret = ret.replace("段", "d");
        // 級をk
        ret = ret.replace("級", "k");
        // Order matters: 段P is replaced before 段, so 9段P gives 9p rather than 9dP, and 5級 gives
        // 5k.
        return ret;
    }

    /**
     * 碁盤サイズを設定
     *
     * @param line 碁盤サイズ行
     */
    private void setBoardSize(String line) {
        try {
            boardSize = Integer.parseInt(line);
        } catch (NumberFormatException nfe) {
            // bad value
            boardSize = DEFAULT_BOARD_SIZE;
        }
        // Size
        output.append("SZ[").append(boardSize).append("]");
    }
}
