package net.calvavio.sgf.property;

import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValue;
import net.calvavio.sgf.property.value.PropValueText;

/**
 * テキスト型のPropIdent値を表す抽象クラス。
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
 * ({@linkplain net.calvavio.sgf.property.PropIdent PropIdent文字}, String文字)
 * </pre>
 *
 */
public abstract class AbstractPropertyText extends Property<PropValueText> {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     *
     * @param ident PropIdent
     */
    public AbstractPropertyText(PropIdent ident) {
        super(ident);
    }

    /**
     * Constructor.
     *
     * @param ident PropIdent文字
     * @param str 入力文字
     */
    public AbstractPropertyText(PropIdent ident, String str)
    throws IllegalPropValueException {
        // This uses PropValueText rather than the simple-text value, so the two text property
        // kinds parse input differently.
        super(ident, new PropValueText(str));
    }

    /**
     * 文字列からPropValueTextを取得。
     *
     * @param input 入力値
     *
     * @return PropValueText
     * @throws IllegalPropValueException 入力が不正の場合に発生
     */
    private static PropValueText parseTextValue(String input)
    throws IllegalPropValueException
    {
        return new PropValueText(input);
    }

    @Override
    protected final PropValue parseValue(String input)
    throws IllegalPropValueException {
        // Text read from input uses the same PropValueText conversion as the constructor.
        return new PropValueText(input);
    }

}
