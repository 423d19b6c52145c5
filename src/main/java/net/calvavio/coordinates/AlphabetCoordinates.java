package net.calvavio.coordinates;

/**
 * 座標スタイル（すべてアルファベット）.
 *
 */
public class AlphabetCoordinates extends AbstractCoordinatesStyle {

    /**
     * Instantiates a new alphabet coordinates.
     *
     * @param boardSize the board size
     */
    public AlphabetCoordinates(int boardSize) {
        super(boardSize);
    }

    public AlphabetCoordinates() {
    }

    /**
     * Xの座標ラベルを返す.
     *
     * @param i Xの座標
     * @return Xの座標ラベル
     */
    @Override
    public final String getColumnLabel(final int i) {
        // The range is checked against 52, not the board size.
        if (i <= 0 || i > 52) {
            return i + "";
        }
        char c;
        if (i <= 26) {
            // 1 to 26 map to a to z, and 27 to 52 map to A to Z. For example, 27 gives 'A'.
            c = (char) (i + 'a' - 1);
        } else {
            c = (char) (i + 'A' - 26 - 1);
        }
        return c + "";
    }

    /**
     * Yの座標ラベルを返す.
     *
     * @param y Yの座標
     * @return Yのラベル
     */
    @Override
    public final String getRowLabel(int y) {
        // Rows use the same letters as columns and count from the top, unlike AlphaNum, which
        // reverses them.
        return getColumnLabel(y) + "";
    }

    /**
     * Gets the name.
     *
     * {@inheritDoc}
     *
     * @return the name
     */
    @Override
    public final String getName() {
        return "Alphabet";
    }

    /**
     * ラベルの幅を返す.
     *
     * {@inheritDoc}
     *
     * @return ラベルの幅
     */
    @Override
    public final int getLabelWidth() {
        return 2;
    }

}
