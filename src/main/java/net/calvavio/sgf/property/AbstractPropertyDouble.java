package net.calvavio.sgf.property;

import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValue;
import net.calvavio.sgf.property.value.PropValueDouble;

/**
 * ダブル属性を表す抽象クラス。
 *
 * <h1>コンストラクタシグネチャ</h1>
 *
 * <h2>空値設定</h2>
 * <pre>
 * ({@linkplain PropIdent プロパティ識別文字})
 * </pre>
 *
 * <h2>1つの値</h2>
 * <pre>
 * ({@linkplain PropIdent プロパティ識別文字}, int value)
 * </pre>
 *
 *
 */
public abstract class AbstractPropertyDouble extends Property<PropValueDouble> {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     *
     * @param ident プロパティ識別文字
     */
    public AbstractPropertyDouble(PropIdent ident) {
        super(ident);
    }

    /**
     * Constructor.
     *
     * @param ident プロパティ識別文字
     * @param value int値
     *
     * @throws IllegalPropValueException 値が不正な場合に発生
     */
    public AbstractPropertyDouble(PropIdent ident, int value)
    throws IllegalPropValueException {
        // PropValueDouble.of may reject the int, in which case construction fails with
        // IllegalPropValueException.
        super(ident, PropValueDouble.of(value));
    }

    /**
     * ダブル属性か判定。
     *
     *
     * @return ダブル属性の場合はtrue
     */
    public final boolean isDoubled() {
        // True only when a value is set and that value is 2. An unset value, or 1, gives false.
        // The cast relies on every stored value being a PropValueDouble, which the constructor and
        // parseValue produce.
        return
            this.getPropValue() != null
            && ((PropValueDouble) this.getPropValue()).getIntValue() == 2;
    }

    /**
     * 入力値からダブル値を取得。
     *
     *
     * @param input 入力値
     *
     * @return PropValueDouble
     *
     * @throws IllegalPropValueException 入力が不正の場合に発生
     */
    private static PropValueDouble parseDoubleValue(String input)
    throws IllegalPropValueException
    {
        return PropValueDouble.of(input);
    }

    @Override
    protected final PropValue parseValue(String input)
    throws IllegalPropValueException {
        return PropValueDouble.of(input);
    }

}
