package net.calvavio.sgf.property;

import net.calvavio.sgf.property.value.IllegalPropValueException;

/**
 * チームを表す抽象クラス。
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
public abstract class AbstractPropertyTeam extends AbstractPropertySimpleText {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     *
     * @param ident PropIdent
     */
    public AbstractPropertyTeam(PropIdent ident) {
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
    public AbstractPropertyTeam(PropIdent ident, String inputStr)
    throws IllegalPropValueException {
        // Text handling is inherited from AbstractPropertySimpleText.
        super(ident, inputStr);
    }

    @Override
    public final PropertyType getType() {
        // Team properties belong to game info.
        return PropertyType.GAME_INFO;
    }
}
