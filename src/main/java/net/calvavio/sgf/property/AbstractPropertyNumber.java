package net.calvavio.sgf.property;

import java.util.Locale;

import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValue;
import net.calvavio.sgf.property.value.PropValueNumber;

/**
 * Int値のPropIdent値を表す抽象クラス。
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
 * ({@linkplain net.calvavio.sgf.property.PropIdent PropIdent文字}, int値)
 * </pre>
 *
 */
public abstract class AbstractPropertyNumber extends Property<PropValueNumber> {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     *
     * @param ident PropIdent
     */
    public AbstractPropertyNumber(PropIdent ident) {
        super(ident);
    }

    /**
     * Constructor.
     *
     * @param num PropValueNumber
     *
     * @throws IllegalPropValueException 入力が不正の場合に発生
     */
    private AbstractPropertyNumber(PropIdent ident, PropValueNumber num)
    throws IllegalPropValueException
    {
        super(ident, num);
        // The range is checked after super has stored the value. This calls the subclass
        // getMinimum and getMaximum during construction, so they must not depend on subclass
        // fields.
        this.validateRange();
    }

    /**
     * Constructor.
     *
     * @param ident PropIdent文字
     * @param value 数
     *
     * @throws net.calvavio.sgf.property.value.IllegalPropValueException 入力が不正の場合に発生
     */
    public AbstractPropertyNumber(PropIdent ident, int value)
    throws IllegalPropValueException {
        this(ident, PropValueNumber.of(value));
    }

    private void validateRange()
    throws IllegalPropValueException {
        // Both bounds are inclusive. With bounds 1 to Integer.MAX_VALUE, a value of 0 gives "0 is
        // out of range. (1 - 2147483647)". Locale.ENGLISH keeps the digits ASCII.
        if (this.getValue() < this.getMinimum() || this.getValue() > this.getMaximum()) {
            throw new IllegalPropValueException(
                String.format(Locale.ENGLISH, "%d is out of range. (%d - %d)", this.getValue(), this.getMinimum(), this.getMaximum())
            );
        }
    }

    /** このプロパティの制約している最小値を戻す。 */
    abstract int getMinimum();

    /** このプロパティの制約している最大値を戻す。 */
    abstract int getMaximum();

    public final int getValue() {
        if (this.getPropValue() != null) {
            return ((PropValueNumber) this.getPropValue()).getIntValue();
        }
        // -1 means no value is set. A subclass whose range includes -1 cannot tell an unset value
        // from a real -1.
        return -1;
    }

    /**
     * 文字列から数値を取得。
     *
     *
     * @param inputStr 数値の文字列
     *
     * @return PropValueNumber
     *
     * @throws net.calvavio.sgf.property.value.IllegalPropValueException 入力値が不正の場合
     */
    private static PropValueNumber parseNumberValue(String inputStr)
    throws IllegalPropValueException
    {
        return new PropValueNumber(inputStr);
    }

    @Override
    protected final PropValue parseValue(String input) throws IllegalPropValueException {
        return new PropValueNumber(input);
    }

    private AbstractPropertyNumber assignValidated(String input)
    throws IllegalPropValueException {
        // The range is checked on the parsed value before the parent setter stores it, so an
        // out-of-range value leaves the previous value in place.
        PropValueNumber parsed = parseNumberValue(input);
        if (parsed.getIntValue() < this.getMinimum() || parsed.getIntValue() > this.getMaximum()) {
            throw new IllegalPropValueException(
                String.format(Locale.ENGLISH, "%d is out of range. (%d - %d)", parsed.getIntValue(), this.getMinimum(), this.getMaximum())
            );
        }
        super.setStringValue(input);
        this.validateRange();
        return this;
    }

    @Override
    public final Property setStringValue(String input) throws IllegalPropValueException {
        // Final, so every string assignment on a number property goes through the range check.
        return this.assignValidated(input);
    }

}
