package net.calvavio.coordinates;

/**
 * 座標スタイル（数字とアルファベット）.
 *
 */
public class AlphaNumCoordinates extends AbstractCoordinatesStyle {

    /**
     * コンストラクタ.
     * @param boardSize the board size
     */
    public AlphaNumCoordinates(int boardSize) {
        super(boardSize);
    }

    /**
     * コンストラクタ.
     */
    public AlphaNumCoordinates() {
    }

    /**
     * Xの座標ラベルを返す.
     *
     * @param x Xの座標
     * @return Xのラベル
     */
    @Override
    public String getColumnLabel(int x) {
        // Values outside the board are returned as plain digits.
        if (x < 0 || x > this.getBoardSize()) {
            return x + "";
        }
        if (x == 0) {
            return "Z";
        } else if (x <= 8) {
            // 1 to 8 map to A to H, and 9 to 25 map to J to Z.
            return (char) (x + 'A' - 1) + "";
        } else if (x < 26) {
            // Iを飛ばす
            return (char) (x + 'A') + "";
        }
        // For example, 26 gives "A" followed by "A", which is "AA".
        return getColumnLabel((x - 1) / 25) + getColumnLabel(x % 25);
    }

    /**
     * Yの座標ラベルを返す.
     *
     * @param y Yの座標
     * @return Yのラベル
     */
    @Override
    public final String getRowLabel(int y) {
        if (y <= 0 || y > this.getBoardSize()) {
            return y + "";
        }
        // Rows count up from the bottom, so on a 19 board y=1 gives "19" and y=19 gives "1".
        int x = this.getBoardSize() - y + 1;
        return x + "";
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
        return "AlphaNum";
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
