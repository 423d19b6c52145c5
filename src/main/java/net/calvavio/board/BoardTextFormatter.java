/*
 * Builds a plain-text picture of a Go board under a game header, from the model's SGF properties
 * and one GobanState taken at construction. toString writes name, event, round, players with
 * capture counts, handicap, komi and result, then a last-move line unless the coordinates are
 * NoneCoordinates. After that it writes a grid of boardSize + 2 cells each way. The outer ring of
 * that grid holds coordinate headers, and the inner cells show stones, star points or board lines.
 * Subclasses choose every glyph through the abstract symbol methods. The base class handles header
 * padding through padLeft and displayWidth, which count characters as one or two columns wide.
 */
package net.calvavio.board;

import java.nio.charset.StandardCharsets;

import net.calvavio.coordinates.CoordinatesStyle;
import net.calvavio.coordinates.KanjiCoordinates;
import net.calvavio.coordinates.NoneCoordinates;
import net.calvavio.movenumber.MoveNumber;
import net.calvavio.resources.Res;
import net.calvavio.sgf.Point;
import net.calvavio.sgf.Sgf;
import net.calvavio.sgf.property.value.Color;

public abstract class BoardTextFormatter {
    private static final String lineSeparator = System.getProperty("line.separator");
    
    private final Sgf sgf;
    private final GobanModelEvent event;
    private final GobanState state;
    private final CoordinatesStyle coordinates;
    private final int boardSize;

    public BoardTextFormatter(GobanModel model, CoordinatesStyle coordinates) {
        this.sgf = model.getSgf();
        this.event = model.getModelEvent();
        // With no model event yet, a fresh GobanState sized from the SGF is drawn, and event stays
        // null, which toString checks before it reads move numbers.
        this.state = event != null ? event.getGobanState() : new GobanState(sgf.getBoardSize());
        this.coordinates = coordinates;
        this.boardSize = state.getSize();
    }

    /**
     * Picks one cell's text in a fixed order. The last move's point wins first and shows
     * starSymbol if Black moved last, or hollowStarSymbol otherwise, hiding the stone there. Next
     * come the header row, then the header column, then stones. An empty point shows crossSymbol
     * on a star point, or else the edge or corner line for its position. Any other State prints
     * its own symbol character.
     */
    private String cellText(int x, int y, State stone) {
        Point lastMove = null;
        if ((lastMove = state.getLastMove()) != null) {
            if (x == lastMove.x && y == lastMove.y) {
                if (state.getLastColor() == Color.BLACK) {
                    return starSymbol();
                } else {
                    return hollowStarSymbol();
                }
            }
        }
        // Header rows take priority over header columns, so the four corners go to columnHeader
        // with x out of range. For example, cell (0,0) on a 19 board becomes hash filler.
        if (y <= 0 || y > boardSize) {
            return columnHeader(x);
        } else if (x <= 0 || x > boardSize) {
            return rowHeader(y);
        } else if (stone == State.BLACK) {
            return blackSymbol();
        } else if (stone == State.WHITE) {
            return whiteSymbol();
        } else if (stone == State.EMPTY) {
            // Star points are tested before edges, so a star point on an edge would still draw
            // crossSymbol.
            if (BoardTextFormatter.getInstance().isStarPoint(boardSize, x, y)) {
                return crossSymbol();
            } else if (y == 1) {
                if      (x == 1)         return topLeftSymbol();
                else if (x == boardSize) return topRightSymbol();
                else                     return topEdgeSymbol();
            } else if (y == boardSize) {
                if      (x == 1)         return bottomLeftSymbol();
                else if (x == boardSize) return bottomRightSymbol();
                else                     return bottomEdgeSymbol();
            } else if (x == 1)           return leftEdgeSymbol();
            else if (x == boardSize)     return rightEdgeSymbol();
            else                         return interiorSymbol();
        } else {
            return String.valueOf(stone.getSymbol());
        }
    }
    
    /**
     * NoneCoordinates give empty headers, so the grid shrinks to the bare board. In-range column
     * labels are padded to width 2, while the corner filler uses the style's label width, which
     * padLeft caps at 2.
     */
    private String columnHeader(int x) {
        if (coordinates instanceof NoneCoordinates) {
            return "";
        } else if (x <= 0 || x > boardSize) {
            return padLeft("", hashSymbol(), coordinates.getLabelWidth());
        } else {
            return padLeft(columnLabel(x), hashSymbol(), 2);
        }
    }
    
    /**
     * Rows use the style's label width for both labels and filler, unlike columns, where real
     * labels always pad to 2.
     */
    private String rowHeader(int y) {
        if (coordinates instanceof NoneCoordinates) {
            return "";
        } else if (y <= 0 || y > boardSize) {
            return padLeft("", hashSymbol(), coordinates.getLabelWidth());
        } else {
            return padLeft(rowLabel(y), hashSymbol(), coordinates.getLabelWidth());
        }
    }

    protected String columnLabel(int x) { 
        return coordinates.getColumnLabel(x);
    }

    protected String rowLabel(int y) {
        // A kanji row label is kept whole: "十一" must not read as "一".
        if (coordinates instanceof KanjiCoordinates) {
            return coordinates.getRowLabel(y);
        } else {
            return coordinates.getRowLabel(y);
        }
    }

    public final CoordinatesStyle getCoordinates() {
        return coordinates;
    }
    
    // str の前に space を足して, 表示幅を length (最大 2) にそろえる
    private String padLeft(String str, String space, int length) {
        // Length is capped at 2, so a style that reports a label width of 3 still gets at most two
        // columns of padding. For example, padLeft("", "#", 3) yields "##".
        length = Math.min(length, 2);
        // The pad string counts as width 1 if it encodes to one UTF-8 byte and as width 2
        // otherwise. A two-column pad added to a one-column label can therefore overshoot the
        // target by one.
        int spaceLen = (space.getBytes(StandardCharsets.UTF_8).length == 1) ? 1 : 2;
        int strLen = displayWidth(str);
        StringBuilder strBuilder = new StringBuilder(str);

        // For example, padLeft("5", "#", 2) starts at width 1, prepends one "#" and returns "#5".
        // A two-column label such as "十" is already at width 2 and is returned unchanged.
        while (strLen < length) {
            strBuilder.insert(0, space);
            strLen += spaceLen;
        }
        return strBuilder.toString();
    }
    
    // UTF-8 で 1 バイトの文字は幅 1, それ以外は幅 2 として数える
    private static int displayWidth(String str) {
        final String singleByte = "a";
        final int singleByteWidth = 1;
        final int fullWidth = 2;
        int strLen = 0;

        for (int i = 0; i < str.length(); i++) {
            // "a" has length 1, so this counts any character whose UTF-8 form is a single byte
            // (ASCII) as one column and every other character as two.
            if (str.substring(i, i + 1).getBytes(StandardCharsets.UTF_8).length == singleByte.length()) {
                strLen += singleByteWidth;
            } else {
                strLen += fullWidth;
            }
        }
        return strLen;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(2048);

        sb.append(sgf.getPropertyValue("GN")).append(" "); 
        sb.append(sgf.getPropertyValue("EV")).append(" ");
        sb.append(sgf.getPropertyValue("RO"));
        sb.append(lineSeparator);

        String black = translate("black");
        sb.append(black).append(": ").append(sgf.getPropertyValue("PB"));
        String blackCapture = translate("capture");
        sb.append(" (").append(blackCapture).append(": ");
        // The count shown in brackets after Black is the number of dead white stones, and the
        // count after White is the number of dead black stones.
        sb.append(state.getDeadWhite()).append(")").append(lineSeparator);

        String white = translate("white");
        sb.append(white).append(": ").append(sgf.getPropertyValue("PW"));
        String whiteCapture = translate("capture");
        sb.append(" (").append(whiteCapture).append(": ");
        sb.append(state.getDeadBlack()).append(")").append(lineSeparator);

        String handicap = translate("handicap");
        sb.append(handicap).append(": ").append(sgf.getPropertyValue("HA"));
        sb.append(lineSeparator);

        String komi = translate("komi");
        sb.append(komi).append(": ").append(sgf.getPropertyValue("KM"));
        sb.append(lineSeparator);

        String result = translate("result");
        sb.append(result).append(": ").append(sgf.getPropertyValue("RE"));
        sb.append(lineSeparator);
        
        // The last-move line is left out entirely when the coordinates are NoneCoordinates.
        if (coordinates instanceof NoneCoordinates == false) {
            final StringBuilder lastMoveBuilder = new StringBuilder(128);
            String moveNumberText = "";
            // Only the last move number in the event is shown. With none, or no event yet, the
            // parentheses stay empty.
            if (event != null && !event.getMoveNumbers().isEmpty()) {
                int lastIndex = event.getMoveNumbers().size() - 1;
                MoveNumber number = event.getMoveNumbers().get(lastIndex);
                int value = number.getNumber();
                String key = "goban_state_converter_moveNumber";
                String format = Res.getString(key);
                moveNumberText = String.format(format, value);
            }
            String colorText = "";
            if (state.getLastColor() != null) {
                // The lowercased toString of the last color is used as the resource key for its
                // localized name. With no last color, the name stays empty.
                String key = state.getLastColor().toString().toLowerCase();
                colorText = Res.getString(key);
            }
            String lastMoveKey = "lastMove";
            lastMoveBuilder.append(Res.getString(lastMoveKey));
            lastMoveBuilder.append("(").append(moveNumberText).append(") ");
            lastMoveBuilder.append(colorText).append(" ");
            lastMoveBuilder.append(coordinates.toLabel(state.getLastMove()));
            sb.append(lastMoveBuilder.toString()).append(lineSeparator);
        }
        sb.append(lineSeparator);

        // The outer loop walks rows, so each text line is one row. A 19 board gives 21 lines of 21
        // cells, and indices 0 and 20 are headers.
        for (int y = 0; y < boardSize + 2; y++) {
            for (int x = 0; x < boardSize + 2; x++) {
                String cellText = cellText(x, y, state.getState(x, y));
                sb.append(cellText);
            }
            sb.append(lineSeparator);
        }
        return sb.toString();
    }

    private String lastMoveDescription() {
        final StringBuilder sb = new StringBuilder(128);
        String moveNumberText = "";
        if (!event.getMoveNumbers().isEmpty()) {
            int lastIndex = event.getMoveNumbers().size() - 1;
            MoveNumber number = event.getMoveNumbers().get(lastIndex);
            int num = number.getNumber();
            String key = "goban_state_converter_moveNumber";
            String format = Res.getString(key);
            moveNumberText = String.format(format, num);
        }
        String color = "";
        if (state.getLastColor() != null) {
            String key = state.getLastColor().toString().toLowerCase();
            color = Res.getString(key);
        }
        String lastMoveKey = "lastMove";
        sb.append(Res.getString(lastMoveKey));
        sb.append("(").append(moveNumberText).append(") ");
        sb.append(color).append(" ");
        sb.append(coordinates.toLabel(state.getLastMove()));
        return sb.toString();
    }
    
    /**
     * Returns the shared StarPoints instance that cellText asks for star-point positions.
     */
    private static StarPoints getInstance() {
        return StarPoints.getInstance();
    }
    
    private static String translate(String str) {
        return Res.getString(str);
    }

    /**
     * Each subclass returns one cell's glyph for each cell kind. hashSymbol is also the pad for
     * headers, so its UTF-8 length decides whether padLeft counts it as one column or two.
     */
    protected abstract String crossSymbol();
    
    protected abstract String blackSymbol();

    protected abstract String whiteSymbol();

    protected abstract String interiorSymbol();

    protected abstract String topLeftSymbol();

    protected abstract String topRightSymbol();

    protected abstract String topEdgeSymbol();

    protected abstract String leftEdgeSymbol();
    
    protected abstract String rightEdgeSymbol();

    protected abstract String bottomLeftSymbol();

    protected abstract String bottomRightSymbol();

    protected abstract String bottomEdgeSymbol();
    
    protected abstract String starSymbol();
    
    protected abstract String hollowStarSymbol();

    protected abstract String hashSymbol();
}
