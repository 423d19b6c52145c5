/*
 * Keeps a grid of boolean marks for board points, and offers static helpers that clean GTP text
 * lines and read the color word of play commands. The grid has a one-cell border on every side, so
 * indices 0 through size+1 are valid. The no-argument constructor leaves the grid null and size
 * zero, so only instances built with a board size can mark cells.
 */
package net.calvavio.board;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Arrays;
import java.util.TreeSet;

import net.calvavio.gtp.GtpCommand;

public class BoardMarks {
    private boolean[][] cells;

    private int size;

    public BoardMarks(int boardSize) {
        this.size = boardSize;
        // Two extra rows and columns: for boardSize 19 the array is 21 by 21.
        this.cells = new boolean[boardSize + 2][boardSize + 2];
    }

    public final boolean isMarked(int col, int zrow) {
        // The first index is the column and the second the row; indices outside 0..size+1 throw
        // ArrayIndexOutOfBoundsException.
        return cells[col][zrow];
    }

    public final void mark(int col, int zrow) {
        cells[col][zrow] = true;
    }

    private void unmark(int col, int zrow) {
        cells[col][zrow] = false;
    }

    private void clearAll() {
        for (int y = 0; y <= size + 1; y++) {
            for (int x = 0; x <= size + 1; x++) {
                if (cells[x][y])
                    cells[x][y] = false;
            }
        }
    }

    private static final char TAB = '\t';
    private static final char NEWLINE = '\n';
    private static final char SPACE = ' ';

    public BoardMarks() {
    }

    /**
     * Keeps tab and newline but drops other control characters such as carriage return, cuts
     * everything from the first # on, and turns tabs into spaces; for example "play\tB D4 # x"
     * becomes "play B D4 ".
     */
    public static String normalizeLine(String dirtyLine) {
        StringBuilder sb = new StringBuilder();
        CharacterIterator it = new StringCharacterIterator(dirtyLine);
        for (char c = it.first(); c != CharacterIterator.DONE; c = it.next()) {
            if (!Character.isISOControl(c) || c == TAB || c == NEWLINE) {
                sb.append(c);
            }
        }
        String trimmedLine = sb.toString();
        if (trimmedLine.contains("#")) {
            // GTP comments begin with # and continue to the end of the line
            trimmedLine = trimmedLine.substring(0, trimmedLine.indexOf("#"));
        }
        return trimmedLine.replace(TAB, SPACE);
    }

    private static boolean sameTokens(String v1, String v2) {
        // The words are compared as sets, so order and repeats are ignored: "a b b" equals "b a".
        TreeSet<String> t1 = new TreeSet<>(Arrays.asList(v1.split(" ")));
        TreeSet<String> t2 = new TreeSet<>(Arrays.asList(v2.split(" ")));
        return t1.equals(t2);
    }

    private static boolean isBlackColor(String s) {
        if (!s.equalsIgnoreCase("b") && !s.equalsIgnoreCase("black")) {
            return false;
        }
        return true;
    }

    private static boolean isWhiteColor(String s) {
        if (!s.equalsIgnoreCase("w") && !s.equalsIgnoreCase("white")) {
            return false;
        }
        return true;
    }

    public static boolean isBlackPlay(GtpCommand line) {
        if (line != null) {
            if ("play".equals(line.getName())) {
                // Only the first argument word is checked; empty arguments split to a single empty
                // string, which matches neither color.
                String[] words = line.getArgs().split(SPACE + "");
                String color = words[0];
                return isBlackColor(color);
            }
        }
        return false;
    }

    private static boolean isWhitePlay(GtpCommand line) {
        if (line != null) {
            if ("play".equals(line.getName())) {
                String[] words = line.getArgs().split(SPACE + "");
                String color = words[0];
                return isWhiteColor(color);
            }
        }
        return false;
    }

    /**
     * Any word that is not a recognized color gives the empty string.
     */
    private static String oppositeColorName(String s) {
        if (isBlackColor(s)) {
            return "WHITE";
        }
        if (isWhiteColor(s)) {
            return "BLACK";
        }
        return "";
    }
}
