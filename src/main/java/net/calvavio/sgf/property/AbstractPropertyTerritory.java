package net.calvavio.sgf.property;

import java.util.Set;

import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValuePointPoint;

/**
 * 地とカウントを表す抽象クラス。
 *
 * <h1>コンストラクタシグネチャ</h1>
 *
 * <h2>空値</h2>
 * <pre>
 * ({@linkplain net.calvavio.sgf.property.PropIdent PropIdent})
 * </pre>
 *
 * <h2>単一値</h2>
 * <pre>
 * ({@linkplain net.calvavio.sgf.property.PropIdent PropIdent}, int, int)
 * ({@linkplain net.calvavio.sgf.property.PropIdent PropIdent}, PropValuePointPoint)
 * </pre>
 *
 *
 */
public abstract class AbstractPropertyTerritory extends AbstractPropertyMark {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     *
     * @param ident PropIdent文字
     */
    public AbstractPropertyTerritory(PropIdent ident) {
        // Point handling is inherited from AbstractPropertyMark. That includes multiple values,
        // flattening in getPoints and the fixed NO_TYPE type.
        super(ident);
    }

    /**
     * Constructor.
     *
     * @param ident PropIdent文字
     * @param x X軸の座標位置
     * @param y Y軸の座標位置
     *
     * @throws net.calvavio.sgf.property.value.IllegalPropValueException XY軸が正常な値ではない
     */
    public AbstractPropertyTerritory(PropIdent ident, int x, int y)
    throws IllegalPropValueException {
        // The coordinates are wrapped as a PropValuePointPoint by AbstractPropertyMark, which may
        // throw IllegalPropValueException.
        super(ident, x, y);
    }

    /**
     * Constructor.
     *
     * @param ident PropIdent文字
     * @param point 単地点指定用オブジェクト
     */
    public AbstractPropertyTerritory(PropIdent ident, PropValuePointPoint point) {
        super(ident, point);
    }

    /**
     * Constructor.
     *
     * @param ident PropIdent文字
     * @param points 単地点座標
     */
    public AbstractPropertyTerritory(
            PropIdent ident, Set<PropValuePointPoint> points
    ) {
        super(ident, points);
    }

}
