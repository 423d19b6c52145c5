package net.calvavio.coordinates;

import net.calvavio.resources.Res;

/**
 * 座標スタイル（数字と漢数字）.
 *
 */
public class KanjiCoordinates extends AbstractCoordinatesStyle {

    /** 漢数字の定義. */
    private final String[] KANJI_NUMBERS =
        Res.getString("cs_kanji_numbers").split(",");

    /**
     * コンストラクタ Instantiates a new kanji coordinates.
     */
    public KanjiCoordinates() {
        this(19);
    }

    /**
     * コンストラクタ Instantiates a new kanji coordinates.
     *
     * @param boardSize the board size
     */
    public KanjiCoordinates(int boardSize) {
        super(boardSize);
    }

    /**
     * Xの座標ラベルを返す.
     *
     * @param x Xの座標
     * @return Xの座標ラベル
     */
    @Override
    public final String getColumnLabel(final int x) {
        // Columns are plain digits, and zero or less gives an empty label.
        if (x <= 0) {
            return "";
        }
        return x + "";
    }

    /**
     * Yの座標ラベルを返す.
     *
     * @param i Yの座標
     * @return Yのラベル
     */
    @Override
    public String getRowLabel(int i) {
        // Indexes 1 to 10 of KANJI_NUMBERS are used, so the resource must split into at least 11
        // entries.
        if (i < 0 || i > 99) {
            return "";
        } else if (i == 0) {
            return "";
        } else if (i < 10) {
            return KANJI_NUMBERS[i];
        } else if (i == 10) {
            return KANJI_NUMBERS[10];
        } else if (i < 20) {
            // 11 to 19 are written as the ten entry followed by the unit entry.
            return KANJI_NUMBERS[10] + KANJI_NUMBERS[i - 10];
        } else {
            // For example, 35 gives [3][10][5]. 30 gives [3][10], because row 0 returns "".
            return this.getRowLabel(i / 10) + KANJI_NUMBERS[10] + this
                    .getRowLabel(i % 10);
        }
    }

    /**
     * スタイルの名前.
     *
     * {@inheritDoc}
     *
     * @return スタイルの名前
     */
    @Override
    public String getName() {
        return "Kanji";
    }

    /**
     * ラベルの幅を返す.
     *
     * {@inheritDoc}
     *
     * @return ラベルの幅
     */
    @Override
    public int getLabelWidth() {
        final int boardSize = this.getBoardSize();
        // The width is twice the longest row label: one character up to 10, two up to 19, three
        // beyond that.
        if (boardSize <= 10) {
            return 2;
        } else if (boardSize < 20) {
            return 4;
        }
        return 6;
    }

}
