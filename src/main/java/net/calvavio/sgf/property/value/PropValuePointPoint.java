package net.calvavio.sgf.property.value;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.calvavio.sgf.Point;

/**
 * 複合プロパティ値(Point - Point)。2つの頂点で囲まれた矩形範囲を表す。
 */
public final class PropValuePointPoint extends PropValueComposed<PropValuePoint, PropValuePoint>
		implements Iterable<PropValuePoint> {

	private static final long serialVersionUID = 1L;
	private final Rectangle bounds;

	/**
	 * PropValuePointPoint 値を作成する。
	 * 2つの頂点を含む矩形を範囲とする。
	 * 
	 * @param firstCorner  範囲を成す矩形の頂点
	 * @param secondCorner 範囲を成す矩形の対角の頂点
	 * @throws IllegalPropValueException
	 */
	public PropValuePointPoint(final PropValuePoint firstCorner,
			final PropValuePoint secondCorner) throws IllegalPropValueException {

		super(firstCorner, secondCorner);
		final Point p = getFirst().getPoint();
		final Point q = getSecond().getPoint();
		if (p == null || q == null) {
			throw new IllegalPropValueException(getValue());
		}
		// Corners are normalised so (x, y) is the top-left and width/height are coordinate
		// differences, not counts. Corners (5,2) and (3,7) give x=3, y=2, width=2, height=5, which
		// covers 3 columns by 6 rows.
		this.bounds = new Rectangle(Math.min(p.x, q.x), Math.min(p.y, q.y), Math.abs(p.x - q.x),
				Math.abs(p.y - q.y));
	}

	/**
	 * PropValuePointPoint 値を作成する。
	 * 
	 * @see PropValuePointPoint#PropValuePointPoint(PropValuePoint, PropValuePoint)
	 * @param firstCorner  範囲を成す矩形の頂点
	 * @param secondCorner 範囲を成す矩形の対角の頂点
	 * @throws IllegalPropValueException
	 */
	public PropValuePointPoint(final Point firstCorner, final Point secondCorner)
			throws IllegalPropValueException {

		this(PropValuePoint.of(firstCorner), PropValuePoint.of(secondCorner));
	}

	/**
	 * PropValuePointPoint 値を作成する。
	 * 
	 * @see PropValuePointPoint#PropValuePointPoint(PropValuePoint, PropValuePoint)
	 * @param inputStr
	 * @throws IllegalPropValueException
	 */
	public PropValuePointPoint(final String inputStr) throws IllegalPropValueException {

		// Part 0 of the split input becomes the first corner and part 1 the second.
		this(PropValuePoint.of(split(inputStr)[0]), PropValuePoint.of(split(inputStr)[1]));
	}

	/**
	 * PropValuePointPoint 値を作成する。
	 * 
	 * @see PropValuePointPoint#PropValuePointPoint(PropValuePoint, PropValuePoint)
	 * @param point
	 * @throws IllegalPropValueException
	 */
	public PropValuePointPoint(final PropValuePoint point) throws IllegalPropValueException {

		// A single point becomes a rectangle with equal corners and zero width and height, so
		// getEscapedValue writes it back as one point.
		this(point, point);
	}

	/**
	 * PropValuePointPoint 値を作成する。
	 * 
	 * @see PropValuePointPoint#PropValuePointPoint(PropValuePoint, PropValuePoint)
	 * @param pointX
	 * @param pointY
	 * @throws IllegalPropValueException
	 */
	public PropValuePointPoint(final int pointX, final int pointY) throws IllegalPropValueException {

		this(PropValuePoint.of(pointX, pointY));

	}

	/**
	 * 指定された座標が PropValuePointPoint で表されている一覧に含まれているか チェックする。
	 * 
	 * @param point チェック対象の座標
	 * @return 含まれていれば true。 含まれていなければ false。
	 */
	private boolean containsPoint(final Point point) {
		
		final Rectangle area = bounds;
		final int x = point.x;
		final int y = point.y;

		// Both edges are inclusive because width and height are differences. With the example
		// bounds above, x=5 and y=7 are inside.
		return x >= area.x && x <= area.x + area.width && y >= area.y && y <= area.y + area.height;
	}

	/**
	 * 指定された座標が PropValuePointPoint で表されている一覧に含まれているか チェックする。
	 * 
	 * @param p チェック対象の座標
	 * @return 含まれていれば true。 含まれていなければ false。
	 */
	public final boolean contains(final PropValuePoint p) {

		return containsPoint(p.getPoint());
	}

	/**
	 * 指定された矩形の両頂点が PropValuePointPoint で表されている一覧に含まれているか チェックする。
	 * 
	 * @param p チェック対象の矩形
	 * @return 含まれていれば true。 含まれていなければ false。
	 */
	@SuppressWarnings("unused")
	private boolean containsCorners(final PropValuePointPoint p) {

		return containsPoint(p.getFirst().getPoint()) && containsPoint(p.getSecond().getPoint());
	}

	/**
	 * 範囲に含まれる各座標のPropValuePoint要素を返す。
	 * 
	 * @return 点の集合
	 */
	public final Set<PropValuePoint> getPoints() {

		// The TreeSet gives iteration in PropValuePoint's natural order and merges duplicates.
		final Set<PropValuePoint> points = new TreeSet<>();
		// With equal corners the single stored instance is returned instead of a newly built one.
		if (getFirst().equals(getSecond())) {
			points.add(getFirst());
		} else {
			// The inclusive loops yield (width+1)*(height+1) points, 18 for the example bounds,
			// unless some are rejected below.
			for (int x = bounds.x; x <= bounds.x + bounds.width; x++) {
				for (int y = bounds.y; y <= bounds.y + bounds.height; y++) {
					try {
						final PropValuePoint p = PropValuePoint.of(x, y);
						points.add(p);
					} catch (IllegalPropValueException ex) {
						Logger.getLogger(PropValuePointPoint.class.getName()).log(Level.SEVERE, null, ex);
					}
				}
			}
		}
		return points;
	}

	@Override
	public final Iterator<PropValuePoint> iterator() {

		// Each call builds a new set, so removing through this iterator does not change the value.
		return getPoints().iterator();
	}

	/**
	 * 指定された点を除いた点の集合を返す
	 * 
	 * @param p 除去したい点
	 * @return 点の集合
	 */
	@SuppressWarnings("unused")
	private Set<PropValuePoint> excludePoint(final Point p) {

		Set<PropValuePoint> points = new TreeSet<>();
		for (PropValuePoint pvp : this.getPoints()) {
			// Only points equal to p are dropped. Null entries and points without coordinates are
			// also left out.
			if (pvp != null && pvp.getPoint() != null && !pvp.getPoint().equals(p)) {
				points.add(pvp);
			}
		}
		return points;
	}

	/**
	 * 指定された矩形を除いた点の集合を返す
	 * 
	 * @param p 除去したい矩形
	 * @return 点の集合
	 */
	@SuppressWarnings("unused")
	private Set<PropValuePoint> excludeRect(final PropValuePointPoint p) {
		
		Set<PropValuePoint> removePoints = p.getPoints();
		Set<PropValuePoint> ret = new TreeSet<>();
		for (PropValuePoint pvp : this.getPoints()) {
			// Membership uses the other rectangle's expanded set, so overlapping points are
			// removed point by point.
			if (!removePoints.contains(pvp))
				ret.add(pvp);
		}
		return ret;
	}

	/**
	 * @see net.calvavio.sgf.property.value.PropValueComposed#getEscapedValue()
	 */
	@Override
	public final String getEscapedValue() {

		// Equal corners are written in the single-point form. Different corners use the composed
		// form of the superclass.
		if (getFirst().equals(getSecond())) {
			return getFirst().toSgfString(false);
		} else {
			return super.getEscapedValue();
		}
	}

}
