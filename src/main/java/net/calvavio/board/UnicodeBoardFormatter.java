/*
 * Draws the board text with Unicode box-drawing lines, black and white circles, and stars for the
 * last move. It also widens one-character coordinate labels, so that the base class's padLeft sees
 * them as two columns and adds no "#" filler. Labels come from the base label methods and are then
 * passed through toFullWidth before padding.
 */
package net.calvavio.board;

import java.util.regex.Pattern;

import net.calvavio.coordinates.CoordinatesStyle;
import net.calvavio.coordinates.KanjiCoordinates;

public final class UnicodeBoardFormatter extends BoardTextFormatter {
    private static final Pattern letterPattern = Pattern.compile("[A-Za-z]"); // 半角英字
    private static final Pattern digitPattern = Pattern.compile("[0-9]"); // 半角数字
    
    public UnicodeBoardFormatter(GobanModel model, CoordinatesStyle coordinates) {
        super(model, coordinates);
    }
    
    // 一文字の列ラベルを全角の幅にそろえる
    @Override
    protected final String columnLabel(int x) {
        return toFullWidth(super.columnLabel(x));
    }
    
    // 一文字の行ラベルを全角の幅にそろえる
    @Override
    protected final String rowLabel(int y) {
        return toFullWidth(super.rowLabel(y));
    }

    // 半角英字は全角英字にし, 半角数字は前に "_" か "0" を足して幅 2 にする
    private String toFullWidth(String str) {
        // Labels of two or more characters, such as "10" or "十一", are returned unchanged.
        if (str.length() > 1) return str;
        char ch = str.charAt(0);
        if (letterPattern.matcher(str).find()) {
            // Adding 0xFEE0 moves an ASCII letter to its Unicode fullwidth form, so 'A' (0x41)
            // becomes 'Ａ' (0xFF21).
            ch += 0xfee0;
            return String.valueOf(ch);
        } else if (digitPattern.matcher(str).find()) {
            // A single digit gets a "_" prefix under KanjiCoordinates and a "0" prefix otherwise.
            // For example, "5" becomes "05", which is two columns.
            if (getCoordinates() instanceof KanjiCoordinates) {
                return "_" + ch;
            } else {
                return "0" + ch;
            }
        }
        return String.valueOf(ch);
    }

    @Override
    protected final String blackSymbol() {
        return "●";
    }

    @Override
    protected final String whiteSymbol() {
        return "○";
    }

    @Override
    protected final String crossSymbol() {
        return "╋";
    }

    @Override
    protected final String interiorSymbol() {
        return "┼";
    }

    @Override
    protected final String topLeftSymbol() {
        return "┌";
    }

    @Override
    protected final String topRightSymbol() {
        return "┐";
    }

    @Override
    protected final String topEdgeSymbol() {
        return "┬";
    }
    
    @Override
    protected final String leftEdgeSymbol() {
        return "├";
    }

    @Override
    protected final String rightEdgeSymbol() {
        return "┤";
    }

    @Override
    protected final String bottomLeftSymbol() {
        return "└";
    }

    @Override
    protected final String bottomRightSymbol() {
        return "┘";
    }

    @Override
    protected final String bottomEdgeSymbol() {
        return "┴";
    }
    
    @Override
    protected final String starSymbol() {
        return "★";
    }

    @Override
    protected final String hollowStarSymbol() {
        return "☆";
    }
    
    @Override
    protected final String hashSymbol() {
        // "#" is a single UTF-8 byte, so padLeft counts it as one column and fills an empty
        // two-column header with "##".
        return "#";
    }
}
