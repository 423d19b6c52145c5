package net.calvavio.coordinates;

/**
 * 座標スタイル（アルファベットにIを含む版）.
 *
 */
public class AlphaNumIncludesICoordinates extends AlphaNumCoordinates {

    /**
     * コンストラクタ.
     */
    public AlphaNumIncludesICoordinates() {
    }

    /**
     * コンストラクタ.
     * @param boardSize the board size
     */
    public AlphaNumIncludesICoordinates(int boardSize) {
        super(boardSize);
    }

    /**
     * Xの座標ラベルを返す.
     *
     * @param x Xの座標
     * @return Xの座標ラベル
     */
    @Override
    public final String getColumnLabel(int x) {
        if (x < 0 || x > this.getBoardSize()) {
            return x + "";
        } else if (x == 0) {
            return "Z";
        }
        if (x <= 26) {
            return (char) (x + 'A' - 1) + "";
        } else {
            // Past 26 two letters are built recursively: on a 52 board, 27 gives AA and 52 gives
            // AZ.
            return getColumnLabel((x - 1) / 26) + getColumnLabel(x % 26);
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
    public final String getName() {
        return "AlphaNumIncludesI";
    }

}
