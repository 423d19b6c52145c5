/*
 * Converts a line-based game record into a single-node SGF game tree with a fixed 19 board size.
 * Lines before one reading \GS are header properties of the form \[KEY=value\], mapped by key to
 * SGF root properties; every line after it is an STO move. Each helper appends to the output
 * builder that convert recreates per call, and convert is synchronized so calls on one instance do
 * not interleave in it. Player entries are checked by building SGF property objects and fall back
 * to empty values when those reject them.
 */
package net.calvavio.converter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calvavio.sgf.property.PropertyPB;
import net.calvavio.sgf.property.PropertyBR;
import net.calvavio.sgf.property.PropertyPW;
import net.calvavio.sgf.property.PropertyWR;
import net.calvavio.sgf.property.value.IllegalPropValueException;

/**
 * 旧碁会所形式の棋譜コンバーター
 *
 */
public final class LegacyKifuConverter extends AbstractConverter {
    // 旧碁会所形式の棋譜パターン
    // \[xxxx=yyyy\]のうちxxxx, yyyy部分を抜き出すのに使用
    private static final Pattern GAME_PROPERTY_PATTERN =
        Pattern.compile("^\\\\\\[([A-Z]+)=(.*)\\\\]$");
    // 着手手順パターン
    // STO n n [1|2] x y
    // 1が黒 2が白
    // x, yは0始まりの座標 (0がa)
    private static final Pattern MOVE_PATTERN =
        Pattern.compile("^STO\\s+([0-9]+)\\s+([0-9]+)\\s+([12])\\s+([0-9]+)\\s+([0-9]+)$");

    // 対局者情報から氏名と段級位を分離するパターン
    // 氏名(段級位)の形式
    private static final Pattern PLAYER_PATTERN = Pattern.compile("(.*)\\((.*)\\)");

    /** 変換後のSGF */
    private StringBuilder output;

    /**
    * 旧碁会所形式の棋譜変換.
    *
    * @param source 旧碁会所形式の棋譜
    * @return SGF
    */
    @Override
    public synchronized String convert(String source) {
        // CRLF/LF関係なく分割
        String[] lines = source.split("\\r?\\n");
        // サイズを指定しない場合デフォルトの16を使用するが、出来上がったSGFは4096ぐらいになるため
        // デフォルトコンストラクタは使用しない.
        output = new StringBuilder(4096);
        // 対局開始
        output.append("(;");
        // ファイル形式(FF[4])
        output.append("FF[4]");
        // ゲームの種類(囲碁=1固定)
        output.append("GM[1]");
        // 表示スタイル(0固定)
        output.append("ST[0]");
        // 19 grid
        output.append("SZ[19]");
        // 文字コード出力
        output.append("CA[").append(charset.name()).append("]");

        // 着手手順の開始を示すフラグ
        boolean parsingMoves = false;

        // The \GS line itself writes nothing and switches modes for good; from then on every line,
        // a later \GS included, goes to appendMove and unmatched ones are dropped.
        for (String raw : lines) {
            String line = raw.trim();
            if (parsingMoves) {
                appendMove(line);
            } else if ("\\GS".equals(line)) {
                // ここからが指し手
                parsingMoves = true;
            } else {
                appendGameProperty(line);
            }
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
        // The first two numbers are matched but unused; color 1 is black and 2 white, and the last
        // two are zero-based offsets from a, so STO 0 1 2 3 15 becomes ;W[dp].
        if (!(matcher = MOVE_PATTERN.matcher(line)).find()) {
            // パース失敗
            return;
        }
        // 1:B 2:W
        String player = matcher.group(3).equals("1") ? "B" : "W";
        // a..sに変換
        char x = (char) ('a' + Integer.parseInt(matcher.group(4)));
        // a..sに変換
        char y = (char) ('a' + Integer.parseInt(matcher.group(5)));
        // 黒または白の入力
        output.append(";").append(player);
        // <x座標><y座標> 例 da
        output.append("[").append(x).append(y).append("]");
    }

    /**
     * 対局の属性を抜き出し.
     *
     * @param line 属性行
     */
    private void appendGameProperty(String line) {
        // The pattern needs a backslash and bracket at both ends, as in \[GAMENAME=Final\], with
        // an uppercase key; the value is escaped before dispatch, so appendPlayer and every
        // property below receive escaped text.
        Matcher matcher;
        // \[xxxx=yyyy\]のうちxxxx, yyyy部分を抜き出し
        if (!(matcher = GAME_PROPERTY_PATTERN.matcher(line)).find()) {
            // パースに失敗, 未知のノード
            return;
        }

        // \[xxxx=yyyy\]のうちxxxx部分(変換用)
        String key = matcher.group(1);
        // \[xxxx=yyyy\]のうちyyyy部分
        // group(2)がnullの場合は空文字
        String value = matcher.group(2) == null ? "" : escape(matcher.group(2));

        // Keys map one to one onto SGF properties and unknown keys are ignored; a repeated key
        // appends its property again. Dates and GAMECONDITION are copied as given, not
        // reformatted.
        switch (key) {
            // 対局名
            case "GAMENAME":
                output.append("GN[").append(value).append("]");
                break;
            // 黒の氏名
            case "GAMEBLACKNAME":
                appendPlayer(value, "PB", "BR");
                break;
            // 白の氏名
            case "GAMEWHITENAME":
                appendPlayer(value, "PW", "WR");
                break;
            // 結果
            case "GAMERESULT":
                output.append("RE[").append(value).append("]");
                break;
            // 日付
            case "GAMEDATE":
                output.append("DT[").append(value).append("]");
                break;
            // 対局場所
            case "GAMEPLACE":
                output.append("PC[").append(value).append("]");
                break;
            // 対局コメント
            case "GAMECOMMENT":
                output.append("GC[").append(value).append("]");
                break;
            // 対局条件(コミとして出力)
            case "GAMECONDITION":
                output.append("KM[").append(value).append("]");
                break;
            default:
                break;
        }
    }

    /**
     * 対局者氏名の反映
     *
     * @param value 対局者氏名&段級位
     * @param nameP SGF氏名プロパティ(PB|PW)
     * @param rankP SGF段級位プロパティ(BR|WR)
     */
    private void appendPlayer(String value, String nameP, String rankP) {
        // 氏名(段級位)の形式でない場合は氏名のみとして扱う.
        String name = value;
        String rank = "";
        // The first group is greedy, so the split falls at the last opening parenthesis followed
        // by a closing one: A(B)(5k) gives name A(B) and rank 5k. Text after the final parenthesis
        // is dropped and the name is not trimmed.
        Matcher matcher = PLAYER_PATTERN.matcher(value);
        if (matcher.find()) {
            name = matcher.group(1);
            // group(2)がnullの場合は空文字
            rank = matcher.group(2) == null ? "" : matcher.group(2);
        }
        try {
            // On success an empty rank writes only the name property; on rejection both name and
            // rank properties are written empty, so the rank property appears even when no rank
            // was given.
            validatePlayer(name, rank, "PB".equals(nameP));
            // SGF形式で出力
            output.append(nameP).append("[").append(name).append("]");
            if (!"".equals(rank)) {
                // 段級位プロパティの出力
                output.append(rankP).append("[").append(rank).append("]");
            }
        } catch (IllegalPropValueException e) {
            // プロパティ値として不正な場合は空で出力
            output.append(nameP).append("[]");
            output.append(rankP).append("[]");
        }
    }

    /**
     * 対局者情報の正当性チェック.
     *
     * @param name 氏名
     * @param rank 段級位
     * @param black 黒
     * @throws IllegalPropValueException 不正なプロパティ値
     */
    private static void validatePlayer(String name, String rank, boolean black)
        throws IllegalPropValueException {
        // The property objects are created only for their constructors' checks and then discarded;
        // the black flag picks PB and BR or PW and WR.
        if (black) {
            new PropertyPB(name);
            new PropertyBR(rank);
        } else {
            new PropertyPW(name);
            new PropertyWR(rank);
        }
    }
}
