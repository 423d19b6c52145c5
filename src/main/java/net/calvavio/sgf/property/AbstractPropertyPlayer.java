package net.calvavio.sgf.property;

import net.calvavio.sgf.property.value.IllegalPropValueException;

/**
 * 対局者を表す抽象クラス。
 *
 * <h1>コンストラクタシグネチャ</h1>
 *
 * <h2>値なし</h2>
 * ({@linkplain net.calvavio.sgf.property.PropIdent PropIdent})
 *
 * <h2>値あり</h2>
 * ({@linkplain net.calvavio.sgf.property.PropIdent PropIdent}, {@linkplain String})
 *
 */
public abstract class AbstractPropertyPlayer extends AbstractPropertySimpleText {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     *
     * @param ident PropIdent
     */
    public AbstractPropertyPlayer(PropIdent ident) {
        super(ident);
    }

    /**
     * Constructor.
     *
     * @param ident PropIdent
     * @param inputStr 入力文字
     *
     * @throws IllegalPropValueException 入力が不正の場合に発生
     */
    public AbstractPropertyPlayer(PropIdent ident, String inputStr)
    throws IllegalPropValueException {
        // Parsing and checking of the text are left to AbstractPropertySimpleText.
        super(ident, inputStr);
    }

    @Override
    public final PropertyType getType() {
        // Player properties belong to game info.
        return PropertyType.GAME_INFO;
    }
}
