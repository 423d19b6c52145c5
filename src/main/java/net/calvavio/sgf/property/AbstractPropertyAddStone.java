package net.calvavio.sgf.property;

import java.util.Set;

import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValue;
import net.calvavio.sgf.property.value.PropValuePointPoint;

/**
 * 追加石プロパティを表す抽象クラス。
 *
 * <h1>コンストラクタシグネチャ</h1>
 *
 * <h2>空値</h2>
 * <pre>
 * ({@linkplain net.calvavio.sgf.property.PropIdent PropIdent})
 * </pre>
 * 検証時には少なくとも一つの値が必要。
 *
 * <h2>単一値</h2>
 * <pre>
 * ({@linkplain net.calvavio.sgf.property.PropIdent PropIdent}, {@linkplain PropValuePointPoint})
 * ({@linkplain net.calvavio.sgf.property.PropIdent PropIdent}, {@linkplain String})
 * </pre>
 *
 * <h2>複数値</h2>
 * <pre>
 * ({@linkplain net.calvavio.sgf.property.PropIdent PropIdent}, Set&lt;{@linkplain PropValuePointPoint}&gt;)
 * </pre>
 */
public abstract class AbstractPropertyAddStone extends Property<PropValuePointPoint> {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     *
     * @param ident PropIdent文字
     */
    public AbstractPropertyAddStone(PropIdent ident) {
        super(ident);
    }

    /**
     * Constructor.
     *
     * @param ident PropIdent文字
     * @param point Point座標複数指定用オブジェクト
     */
    public AbstractPropertyAddStone(PropIdent ident, PropValuePointPoint point) {
        super(ident, point);
    }

    /**
     * Constructor.
     *
     * @param ident PropIdent文字
     * @param points PropValuePointPoint座標群
     */
    public AbstractPropertyAddStone(
            PropIdent ident, Set<PropValuePointPoint> points
    ) {
        super(ident, points);
    }

    /**
     * Constructor.
     *
     * @param ident PropIdent文字
     * @param inputStr 入力文字列
     *
     * @throws net.calvavio.sgf.property.value.IllegalPropValueException 入力が不正の場合に発生
     */
    public AbstractPropertyAddStone(PropIdent ident, String inputStr)
    throws IllegalPropValueException
    {
        // The string is parsed before the property is built. Malformed input throws
        // IllegalPropValueException and no property object results.
        super(ident, new PropValuePointPoint(inputStr));
    }

    @Override
    public final PropertyType getType() {
        // Every add-stone property is a setup property, and subclasses cannot change this.
        return PropertyType.SETUP;
    }

    /**
     * 入力文字列から{@link PropValuePointPoint}を取得。
     *
     *
     * @param inputStr 座標位置の入力文字列（"cd"）
     *
     * @return {@link PropValuePointPoint}
     *
     * @throws IllegalPropValueException 入力が不正の場合に発生
     */
    private static PropValuePointPoint parsePointPoint(String inputStr)
    throws IllegalPropValueException
    {
        return new PropValuePointPoint(inputStr);
    }

    @Override
    public final boolean isMultiValued() {
        // A property may hold several PropValuePointPoint values, and each of those may cover
        // several points.
        return true;
    }

    @Override
    public final void validate() throws IllegalPropertyException {
        // Base validation runs first. An empty value list is then rejected, because the
        // single-ident constructor lets a property be created with no points.
        super.validate();

        if (this.size() == 0) {
            throw new IllegalPropertyException("AddStone value is empty.");
        }
    }

    @Override
    public final PropValue parseValue(String input) throws IllegalPropValueException {
        // Raw values read from input go through the same PropValuePointPoint parsing as the String
        // constructor.
        return new PropValuePointPoint(input);
    }
}
