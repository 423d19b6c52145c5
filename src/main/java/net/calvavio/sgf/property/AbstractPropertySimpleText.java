package net.calvavio.sgf.property;

import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValue;
import net.calvavio.sgf.property.value.PropValueSimpleText;

/**
 * シンプルテキストを表す抽象クラス。
 *
 * <h1>コンストラクタシグネチャ</h1>
 *
 * <h2>値なし</h2>
 * <pre>
 * ({@linkplain net.calvavio.sgf.property.PropIdent PropIdent文字})
 * </pre>
 *
 * <h2>値あり</h2>
 * <pre>
 * ({@linkplain net.calvavio.sgf.property.PropIdent PropIdent文字}, String)
 * </pre>
 *
 */
public abstract class AbstractPropertySimpleText extends Property<PropValueSimpleText> {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     *
     * @param ident PropIdent文字
     */
    public AbstractPropertySimpleText(PropIdent ident) {
        super(ident);
    }

    /**
     * Constructor.
     *
     * @param ident PropIdent文字
     * @param input 入力文字
     */
    public AbstractPropertySimpleText(PropIdent ident, String input)
    throws IllegalPropValueException {
        // PropValueSimpleText.of may reject the input, in which case construction fails.
        super(ident, PropValueSimpleText.of(input));
    }

    /**
     * 文字列からシンプルテキストを取得。
     *
     * @param input 入力文字
     *
     * @return PropValueSimpleText
     */
    private static PropValueSimpleText parseSimpleTextValue(String input)
    throws IllegalPropValueException
    {
        return PropValueSimpleText.of(input);
    }

    @Override
    protected final PropValue parseValue(String input)
    throws IllegalPropValueException {
        // Text read from input uses the same PropValueSimpleText.of conversion as the constructor.
        return PropValueSimpleText.of(input);
    }
}
