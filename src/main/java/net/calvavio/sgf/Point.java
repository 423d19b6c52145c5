/*
 * Interns immutable board points. of looks up a static cache keyed by hashOf, so equal coordinates
 * return the same instance; for example, of(3, 4) uses key 3004. intern maps any Point to its
 * cached instance. equals compares coordinates, and hashCode reuses the same key.
 */
package net.calvavio.sgf;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Immutably represents a grid point on a Go Game Board.
 */
public final class Point implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Keyed by hashOf(x, y), which is x * 1000 + y, and filled lazily by of. Entries are never
	 * removed.
	 */
	private static final Map<Integer, Point> cache = new HashMap<Integer, Point>();
	
	public final int x;
	public final int y;
	
	public static Point of(final int x, final int y) {
		final int hash = hashOf(x, y);
		if (cache.containsKey(hash)) {
			return cache.get(hash);
		}
		final Point p = new Point(x, y);
		cache.put(hash, p);
		return p;
	}
	
	public static Point intern(final Point other) {
		final Point p = of(other.x, other.y);
		return p;
	}
	
	private static int hashOf(final int x, final int y) {
		return x * 1000 + y;
	}
	
	private Point(final int x, final int y) {
		this.x = x;
		this.y = y;
	}
	
    public final int getX()
    {
        return this.x;
    }
    
    public final int getY()
    {
        return this.y;
    }

	@Override
	public final int hashCode()
	{
		return hashOf(this.x, this.y);
	}

	@Override
	public final boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (this.getClass() != obj.getClass())
		{
			return false;
		}
		final Point other = (Point) obj;
		if ((this.x == other.x) && (this.y == other.y)) {
			return true;
		}
		return false;
	}
	
	@Override
	public final String toString() {
		return "Point [x=" + this.x + ", y=" + this.y + "]";
	}
	
}
