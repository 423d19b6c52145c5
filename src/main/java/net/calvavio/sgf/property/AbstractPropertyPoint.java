package net.calvavio.sgf.property;

import net.calvavio.sgf.Point;
import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValue;
import net.calvavio.sgf.property.value.PropValuePoint;

/**
 * 座標値を表す抽象クラス。
 *
 * <h1>コンストラクタシグネチャ</h1>
 *
 * <h2>空値</h2>
 * <pre>
 * ({@linkplain net.calvavio.sgf.property.PropIdent PropIdent文字})
 * </pre>
 *
 * <h2>単一値</h2>
 * <pre>
 * ({@linkplain net.calvavio.sgf.property.PropIdent PropIdent文字}, int x, int y)
 * ({@linkplain net.calvavio.sgf.property.PropIdent PropIdent文字}, {@linkplain PropValuePoint})
 * ({@linkplain net.calvavio.sgf.property.PropIdent PropIdent文字}, {@linkplain String})
 * </pre>
 *
 */
public abstract class AbstractPropertyPoint extends Property<PropValuePoint> {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     *
     * @param ident PropIdent文字
     */
    public AbstractPropertyPoint(PropIdent ident) {
        super(ident);
    }

    /**
     * Constructor.
     *
     * @param ident PropIdent文字
     * @param point 座標位置
     */
    public AbstractPropertyPoint(PropIdent ident, PropValuePoint point) {
        super(ident, point);
    }

    /**
     * Constructor.
     *
     * @param ident PropIdent文字
     * @param x X軸の値
     * @param y Y軸の値
     *
     * @throws net.calvavio.sgf.property.value.IllegalPropValueException 入力が不正の場合に発生
     */
    public AbstractPropertyPoint(PropIdent ident, int x, int y)
    throws IllegalPropValueException {
        // PropValuePoint.of may reject the coordinates, in which case construction fails.
        super(ident, PropValuePoint.of(x, y));
    }

    /**
     * Constructor.
     *
     * @param ident PropIdent文字
     * @param input 座標位置
     *
     * @throws net.calvavio.sgf.property.value.IllegalPropValueException 入力が不正の場合に発生
     */
    public AbstractPropertyPoint(PropIdent ident, String input)
    throws IllegalPropValueException {
        // The input is point text such as "cd" and is parsed by the same PropValuePoint.of that
        // parseValue uses.
        super(ident, PropValuePoint.of(input));
    }

    /**
     * 座標位置を取得。
     *
     *
     * @return 座標位置
     */
    public final Point getPoint() {
        // Returns null when no value is set, so callers must check before use.
        if (this.getPropValue() == null) return null;
        // The cast relies on values coming from PropValuePoint.of, through the constructors or
        // parseValue.
        return ((PropValuePoint) this.getPropValue()).getPoint();
    }

    /**
     * 座標位置の入力文字から{@link PropValuePoint}を取得。
     *
     *
     * @param inputStr 座標位置の入力文字（"cd"）
     *
     * @return {@link PropValuePoint}
     *
     * @throws IllegalPropValueException 入力が不正の場合に発生
     */
    private static PropValuePoint parsePointValue(String inputStr)
    throws IllegalPropValueException
    {
        return PropValuePoint.of(inputStr);
    }

    @Override
    protected final PropValue parseValue(String input) throws IllegalPropValueException {
        // Text read from input is parsed exactly like the String constructor argument.
        return PropValuePoint.of(input);
    }
}
