package net.calvavio.sgf.property;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.calvavio.sgf.Point;
import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValue;
import net.calvavio.sgf.property.value.PropValuePoint;
import net.calvavio.sgf.property.value.PropValuePointPoint;

/**
 * マークを表す抽象クラス。
 *
 * <h1>コンストラクタシグネチャ</h1>
 *
 * <h2>空値コンストラクタ</h2>
 * <pre>
 * ({@linkplain net.calvavio.sgf.property.PropIdent PropIdent})
 * </pre>
 *
 * <h2>単一値シグネチャ</h2>
 * ※地点識別子を指定する。
 * <pre>
 * ({@linkplain net.calvavio.sgf.property.PropIdent PropIdent}, {@linkplain net.calvavio.sgf.property.value.PropValuePointPoint})
 * ({@linkplain net.calvavio.sgf.property.PropIdent PropIdent}, int, int)
 * </pre>
 *
 * <h2>複数値シグネチャ</h2>
 * ※地点識別子を指定する。
 * <pre>
 * ({@linkplain net.calvavio.sgf.property.PropIdent PropIdent}, Set&lt;{@linkplain net.calvavio.sgf.property.value.PropValuePointPoint}&gt;)
 * </pre>
 *
 */
public abstract class AbstractPropertyMark extends Property<PropValuePointPoint> implements PointMarkup {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     *
     * @param ident PropIdent文字
     */
    public AbstractPropertyMark(PropIdent ident) {
        super(ident);
    }

    /**
     * Constructor.
     *
     * @param ident PropIdent文字
     * @param point Point座標
     */
    public AbstractPropertyMark(PropIdent ident, PropValuePointPoint point) {
        super(ident, point);
    }

    /**
     * Constructor.
     *
     * @param ident PropIdent文字
     * @param x X軸数値
     * @param y Y軸数値
     *
     * @throws IllegalPropValueException 値が不正の場合に発生
     */
    public AbstractPropertyMark(PropIdent ident, int x, int y) throws IllegalPropValueException {
        // The x and y values are wrapped in a PropValuePointPoint, which may reject them with
        // IllegalPropValueException.
        super(ident, new PropValuePointPoint(x, y));
    }

    /**
     * Constructor.
     *
     * @param ident PropIdent文字
     * @param points 単地点指定用オブジェクト
     */
    public AbstractPropertyMark(
            PropIdent ident, Set<PropValuePointPoint> points
    ) {
        super(ident, points);
    }

    /**
     * 入力値からPointPoint値を取得。
     *
     * @param input 入力文字
     *
     * @return PropValuePointPoint値
     *
     * @throws IllegalPropValueException 値が不正の場合に発生
     */
    private static PropValuePointPoint parsePointPoint(String input)
    throws IllegalPropValueException
    {
        return new PropValuePointPoint(input);
    }

    @Override
    public final PropertyType getType() {
        // Marks have no SGF property type.
        return PropertyType.NO_TYPE;
    }

    @Override
    public final Set<Point> getPoints() {
        // Flattens every value into single points. Each PropValuePointPoint can cover several
        // points, and the HashSet merges duplicates, so two values that cover the same point give
        // one entry. A property with no values gives an empty set, not null.
        Set<Point> result = new HashSet<>();
        for (Iterator<PropValuePointPoint> it = this.iterator();it.hasNext();) {
            // The cast assumes every value is a PropValuePointPoint, which the constructors and
            // parseValue produce.
            PropValuePointPoint point = (PropValuePointPoint) it.next();
            Set<PropValuePoint> points = point.getPoints();
            for (PropValuePoint atmPoint : points) {
                result.add(atmPoint.getPoint());
            }
        }
        return result;
    }

    @Override
    public final boolean isMultiValued() {
        // Several values are allowed, so one mark property can list many points.
        return true;
    }

    @Override
    public final PropValue parseValue(String input)
    throws IllegalPropValueException
    {
        return new PropValuePointPoint(input);
    }
}
