package net.calvavio.sgf.property;

import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValue;
import net.calvavio.sgf.property.value.PropValueReal;

/**
 * Double（またはFloat）値を表す抽象クラス。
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
 * ({@linkplain net.calvavio.sgf.property.PropIdent PropIdent文字}, PropValueReal)
 * ({@linkplain net.calvavio.sgf.property.PropIdent PropIdent文字}, String)
 * ({@linkplain net.calvavio.sgf.property.PropIdent PropIdent文字}, double)
 * </pre>
 *
 */
public abstract class AbstractPropertyReal extends Property<PropValueReal> {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     *
     * @param ident PropIdent文字
     */
    public AbstractPropertyReal(PropIdent ident) {
        super(ident);
    }

    /**
     * Constructor.
     *
     * @param ident PropIdent文字
     * @param value PropValueReal
     */
    public AbstractPropertyReal(PropIdent ident, PropValueReal value) {
        super(ident, value);
    }

    /**
     * Constructor.
     *
     * @param ident PropIdent文字
     * @param inputStr 入力文字
     *
     * @throws IllegalPropertyException 入力が不正の場合に発生
     */
    public AbstractPropertyReal(PropIdent ident, String inputStr)
    throws IllegalPropertyException {
        // The string is converted into a PropValueReal before delegating, so malformed input fails
        // before a property exists.
        this(ident, new PropValueReal(inputStr));
    }

    /**
     * Constructor.
     *
     * @param ident PropIdent文字
     * @param value 実数
     *
     * @throws IllegalPropertyException 入力が不正の場合に発生
     */
    public AbstractPropertyReal(PropIdent ident, double value)
    throws IllegalPropertyException {
        // The double is wrapped the same way as parsed text, so both paths store a PropValueReal.
        this(ident, new PropValueReal(value));
    }

    /**
     * 文字列からDouble値の値を取得。
     *
     * @param value {@link String}で表した数値
     *
     * @return PropValueReal
     *
     * @throws IllegalPropValueException 入力値が不正の場合に発生
     */
    private static PropValueReal parseRealValue(String value)
    throws IllegalPropValueException
    {
        return new PropValueReal(value);
    }

    @Override
    protected final PropValue parseValue(String input) throws IllegalPropValueException {
        // Values read from input use the same PropValueReal conversion as the String constructor.
        return new PropValueReal(input);
    }

}
