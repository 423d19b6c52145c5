package net.calvavio.coordinates;

/**
 * 座標スタイル(非表示).
 *
 */
public final class NoneCoordinates extends AbstractCoordinatesStyle {

    /**
     * コンストラクタ.
     * @param boardSize the board size
     */
    public NoneCoordinates(int boardSize) {
        super(boardSize);
    }

    /**
     * コンストラクタ.
     */
    public NoneCoordinates() {
    }

    /**
     * Xの座標ラベルを返す.
     *
     * {@inheritDoc}
     *
     * @param x Xの座標
     * @return Xのラベル
     */
    @Override
    public final String getColumnLabel(final int x) {
        // Labels are empty, but toLabel still returns the pass label for passes because the parent
        // handles that check.
        return "";
    }

    /**
     * Yの座標ラベルを返す.
     *
     * {@inheritDoc}
     *
     * @param y Yの座標
     * @return Yの座標ラベル
     */
    @Override
    public final String getRowLabel(final int y) {
        return "";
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
        return "None";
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
        // Zero width, together with isVisible returning false, keeps any margin from being added
        // around the board.
        return 0;
    }

    /**
     * {@inheritDoc}
     * @return false
     */
    @Override
    public final boolean isVisible() {
        return false;
    }
}
