package net.calvavio.sgf.property;

import net.calvavio.gtp.socket.GtpResponseHandler;
import net.calvavio.sgf.property.value.IllegalPropValueException;

/**
 * 残り着手数を表す抽象クラス。
 *
 * <h1>コンストラクタシグネチャ</h1>
 *
 * <h2>空値</h2>
 * <pre>
 * ({@linkplain PropIdent PropIdent文字})
 * </pre>
 *
 * <h2>int値</h2>
 * <pre>
 * ({@linkplain PropIdent PropIdent文字}, int値)
 * </pre>
 *
 */
public abstract class AbstractPropertyLeftMoves extends AbstractPropertyNumber implements GtpResponseHandler {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     *
     * @param ident PropIdent文字
     */
    public AbstractPropertyLeftMoves(PropIdent ident) {
        super(ident);
    }

    /**
     * Constructor.
     *
     * @param ident PropIdent文字
     * @param num 数
     *
     * @throws IllegalPropValueException 入力が不正の場合に発生
     */
    public AbstractPropertyLeftMoves(PropIdent ident, int num)
    throws IllegalPropValueException {
        // The parent constructor checks the range by calling getMinimum and getMaximum on this
        // subclass. Both return constants, so they work before this constructor body runs.
        super(ident, num);
    }

    @Override
    final int getMaximum() {
        return Integer.MAX_VALUE;
    }

    @Override
    final int getMinimum() {
        // The minimum is 1, so 0 or a negative count fails range validation. The upper bound is
        // only the int limit.
        return 1;
    }

    @Override
    public final PropertyType getType() {
        return PropertyType.MOVE;
    }

}
