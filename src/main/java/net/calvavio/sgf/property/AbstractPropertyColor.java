package net.calvavio.sgf.property;

import net.calvavio.sgf.property.value.Color;
import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValue;
import net.calvavio.sgf.property.value.PropValueColor;

/**
 * {@linkplain PropValueColor 色}を表す抽象クラス。
 *
 * <h1>コンストラクタシグネチャ</h1>
 *
 * <h2>空値</h2>
 * <pre>
 * ({@linkplain net.calvavio.sgf.property.PropIdent PropIdent文字})
 * </pre>
 *
 * <h2>設定値あり</h2>
 * <pre>
 * ({@linkplain net.calvavio.sgf.property.PropIdent PropIdent文字}, {@linkplain PropValueColor 色オブジェクト})
 * ({@linkplain net.calvavio.sgf.property.PropIdent PropIdent文字}, {@linkplain Color 色定数})
 * </pre>
 *
 */
public abstract class AbstractPropertyColor extends Property<PropValueColor> {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     *
     * @param ident PropIdent文字
     */
    public AbstractPropertyColor(PropIdent ident) {
        super(ident);
    }

    /**
     * Constructor.
     *
     * @param ident PropIdent文字
     * @param color 色オブジェクト
     */
    public AbstractPropertyColor(PropIdent ident, PropValueColor color) {
        super(ident, color);
    }

    /**
     * Constructor.
     *
     * @param ident PropIdent文字
     * @param color {@linkplain net.calvavio.sgf.property.value.Color 色定数}
     *
     * @throws net.calvavio.sgf.property.value.IllegalPropValueException 設定値が不正の場合。
     */
    public AbstractPropertyColor(PropIdent ident, Color color)
    throws IllegalPropValueException
    {
        // The constant is wrapped before super is called, so a color that PropValueColor rejects
        // throws here and no property is built.
        super(ident, new PropValueColor(color));
    }

    /**
     * 文字列から色の値を取得。
     *
     *
     * @param inputStr 入力文字列
     *
     * @return PropValueColor
     *
     * @throws IllegalPropValueException 値が不正の場合に発生
     */
    private static PropValueColor parseColor(String inputStr)
    throws IllegalPropValueException
    {
        return new PropValueColor(inputStr);
    }

    @Override
    public final PropValue parseValue(String input) throws IllegalPropValueException {
        // Text read from input uses the same PropValueColor conversion. Unrecognised color text
        // throws IllegalPropValueException.
        return new PropValueColor(input);
    }
}
