package net.calvavio.coordinates;

import net.calvavio.resources.Res;
import net.calvavio.sgf.Point;
import net.calvavio.sgf.property.value.PropValuePoint;

/**
 * 座標スタイルの実装をまとめたクラス.
 *
 */
public abstract class AbstractCoordinatesStyle implements CoordinatesStyle {

    /** アルファベットの文字数. */
    public static final int NUM_OF_ALPHABETS = 51 - 25;

    /** パスのラベル. */
    private static final String PASS_LABEL = Res.getString("pass");

    /** 碁盤のサイズ. */
    private int boardSize;

    /** デフォルトの碁盤サイズ. */
    private static final int DEFAULT_BOARD_SIZE = 19;

    /**
     * コンストラクタ.
     */
    public AbstractCoordinatesStyle() {
        this(DEFAULT_BOARD_SIZE);
    }

    /**
     * コンストラクタ.
     *
     * @param boardSize the board size
     */
    public AbstractCoordinatesStyle(int boardSize) {
        // Unlike setBoardSize, this constructor does not check the range.
        this.boardSize = boardSize;
    }

    /**
     * {@inheritDoc}
     * @param boardSize the board size
     */
    @Override
    public final void setBoardSize(int boardSize) {
        // The allowed range is 1 to 52, which is two alphabets (a to z, then A to Z), matching the
        // widest range AlphabetCoordinates can label.
        if (boardSize <= 0 || boardSize > 26 * 2) {
            throw new IllegalArgumentException("boardsize: "
                    + boardSize);
        }
        this.boardSize = boardSize;
    }

    /**
     * {@inheritDoc}
     * @return the board size
     */
    @Override
    public final int getBoardSize() {
        return this.boardSize;
    }

    /**
     * {@inheritDoc}
     * @return marks whether the coordinates should be shown around board
     */
    @Override
    public boolean isVisible() {
        return true;
    }

    /**
     * PropValuePointをラベルに変換.
     * {@inheritDoc}
     *
     * @return 変換されたラベル
     */
    @Override
    public final String toLabel(final PropValuePoint c) {
        // パスのチェック
        if (c == null || "".equals(c.getValue())
            || (boardSize <= 19 && "tt".equals(c.getValue()))) {
            // パス
            return PASS_LABEL;
        }
        // XY座標からラベルに変換
        return this.getColumnLabel(c.getX()) + this.getRowLabel(c.getY());
    }

    /**
     * Pointをラベルに変換.
     * {@inheritDoc}
     *
     * @return 変換されたラベル
     */
    @Override
    public final String toLabel(final Point p) {
        // A null Point gives an empty string, while a null PropValuePoint gives the pass label.
        if (p == null) {
            return "";
        }
        // (0, 0)はパス
        if (p.x == 0 && p.y == 0) {
            // Points are 1-based, so (0, 0) is free to mean a pass.
            return PASS_LABEL;
        }
        return this.getColumnLabel(p.x) + this.getRowLabel(p.y);
    }

    /**
     * ToString.
     * {@inheritDoc}
     * @return String
     */
    @Override
    public String toString() {
        return this.getName() + ", boardSize=" + this.boardSize;
    }

}
