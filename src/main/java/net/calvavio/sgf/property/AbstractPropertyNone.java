/*
 * Base for properties whose value is always a PropValueNone. parseValue turns null or empty input
 * into a new PropValueNone and rejects any other text, and getType reports MOVE.
 */
package net.calvavio.sgf.property;

import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValue;
import net.calvavio.sgf.property.value.PropValueNone;

/**
 * None型のPropIdent文字を表す抽象クラス。
 *
 * <h1>コンストラクタシグネチャ</h1>
 *
 * <h2>単一値シグネチャ</h2>
 * ({@linkplain net.calvavio.sgf.property.PropIdent PropIdent})
 *
 */
public abstract class AbstractPropertyNone extends Property<PropValueNone> {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     *
     * @param ident PropIdent
     */
    public AbstractPropertyNone(PropIdent ident) {
        super(ident);
    }

    /**
     * 空PropValueを取得。
     * @param inputStr 入力文字（空であること）
     *
     * @return PropValueNone
     *
     * @throws net.calvavio.sgf.property.value.IllegalPropValueException 入力が不正の場合
     */
    private static PropValueNone parseNoneValue(String inputStr)
    throws IllegalPropValueException
    {
        if (inputStr == null) return new PropValueNone();
        if (!inputStr.isEmpty()) {
            throw new IllegalPropValueException("PropValue must be empty.");
        }
        return new PropValueNone();
    }

    @Override
    public final PropertyType getType() {
        return PropertyType.MOVE;
    }

    @Override
    protected final PropValue parseValue(String input) throws IllegalPropValueException {
        // Null is treated like empty input. For example, "" yields a new PropValueNone, while "x"
        // throws IllegalPropValueException.
        if (input == null) return new PropValueNone();
        if (!input.isEmpty()) {
            throw new IllegalPropValueException("PropValue must be empty.");
        }
        return new PropValueNone();
    }
}
