package net.calvavio.coordinates;

import net.calvavio.resources.Res;

/**
 * 座標スタイル（イロハと数字）.
 *
 */
public class IrohaCoordinates extends KanjiCoordinates {

    /** IROHAの定義. */
    private final String IROHA_CHARS = Res.getString("cs_iroha");

    /**
     * Instantiates a new iroha coordinates.
     */
    public IrohaCoordinates() {
        // The default board size is 19.
        this(19);
    }

    /**
     * Instantiates a new iroha coordinates.
     *
     * @param boardSize the board size
     */
    public IrohaCoordinates(int boardSize) {
        super(boardSize);
    }

    /**
     * Gets the row label.
     *
     * {@inheritDoc}
     *
     * @return the row label
     */
    @Override
    public final String getRowLabel(int y) {
        // The number of row labels comes from the resource string's length. Rows past it, or rows
        // of zero or less, are shown as digits.
        final int chars = IROHA_CHARS.length();
        if (y <= 0 || y > chars) {
            return y + "";
        }
        // Row 1 uses the first character.
        return IROHA_CHARS.charAt(y - 1) + "";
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
        return "Iroha";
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
