package net.calvavio.movenumber;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.calvavio.sgf.Point;
import net.calvavio.sgf.property.value.Color;

/**
 * Class that stores a move number, the stone's color and its location. Internally, color and X and Y
 * coordinates are stored. This class can be used in sets or as key for maps.
 *
 */
public class MoveNumber implements Serializable, Comparable {

  private static final long serialVersionUID = 1L;
  /** Cache of already created objects of this class. */
  private static final Map<Integer, MoveNumber> cache = new HashMap<>(100);
  /** The move's number. */
  private final int number;
  /** The move's color. Might be empty. */
  private final Color color;
  /** The move's location. Transient; it is serialized as its coordinates instead. */
  private transient Point point;

  /**
   * Returns a move number object either from cache or newly created.
   *
   * @param number The move's number.
   * @param color  The move's color. Might be <code>EMPTY</code> or <code>null</code>.
   * @param p      The move's location. Might be <code>null</code>.
   * @return either a new {@link MoveNumber} or one from cache, if a suitable one exists.
   */
  public static synchronized MoveNumber getOrCreate(final int number, final Color color, final Point p) {
    int pX, pY;
    pX = p == null ? 0 : p.x;
    pY = p == null ? 0 : p.y;

    // Coordinates go up to 52, so each takes a base-64 digit. A null point counts as (0,0); BLACK,
    // WHITE and no color each have their own code.
    int key = ((number * 3 + (color == Color.BLACK ? 0 : color == Color.WHITE ? 1 : 2)) * 64 + pX) * 64 + pY;
    MoveNumber mn = cache.get(key);
    if (mn != null) {
      return mn;
    }
    // Only objects created here enter the cache. Deserialized instances are separate objects, so
    // compare them with equals, not ==.
    mn = new MoveNumber(number, color, p);
    cache.put(key, mn);
    return mn;
  }

  /**
   * Computes an integer to use as hash for given values.
   *
   * @param number The move's number.
   * @param color  The move's color. Might be <code>EMPTY</code> or <code>null</code>.
   * @param p      The move's location. Might be <code>null</code>.
   * @return an integer that is no longer dependend on the objects' addresses (like it does,
   * when using the default hashcode method).
   */
  private static int hashKey(final int number, final Color color, final Point p) {
    final int pX = p == null ? 0 : p.x;
    final int pY = p == null ? 0 : p.y;
    int key = number * 31;
    key = key * 31 + (color == Color.BLACK ? 13 : 17);
    key = key * 31 + pX;
    key = key * 31 + pY;
    return key;
  }

  /**
   * Constructor. Is private to prevent instanciations other than from {@link #getOrCreate}.
   */
  private MoveNumber(final int num, final Color color, final Point p) {
    number = num;
    this.color = color;
    this.point = p;
  }

  /**
   * Serialization hook; writes the location as its coordinates.
   */
  private void writeObject(final ObjectOutputStream oos) throws IOException {
    oos.defaultWriteObject();
    // The point is transient and is written as two boxed coordinates, or two nulls when there is
    // no point.
    oos.writeObject(point != null ? point.x : null);
    oos.writeObject(point != null ? point.y : null);
  }

  /**
   * Serialization hook; restores the location from its coordinates.
   */
  private void readObject(final ObjectInputStream ois) throws ClassNotFoundException, IOException {
    ois.defaultReadObject();
    Integer x = (Integer) ois.readObject();
    Integer y = (Integer) ois.readObject();
    // If either coordinate is missing, the point stays null.
    if (x != null && y != null) {
      point = Point.of(x, y);
    }
  }

  /**
   * Returns the move's color.
   *
   * @return the move's color.
   */
  public final Color getColor() {
    return color;
  }

  /**
   * Returns this object's move number.
   *
   * @return this object's move number.
   */
  public final int getNumber() {
    return number;
  }

  /**
   * Returns the move's location.
   *
   * @return the move's location, might be <code>null</code>.
   */
  public final Point getPoint() {
    return point;
  }

  /**
   * Compares this {@link MoveNumber} with passed {@link MoveNumber}.
   *
   * @param other the {@link MoveNumber} object to compare with.
   * @return a negative integer, zero, or a positive integer as the based on location, number or color. Location is not compared in detail, meaning that X and Y coordinate comparison consider the other coordinate again.
   */
  private int compareLocation(final MoveNumber other) {
    if (this.number != other.number) {
      // Order is number, then color, then x, then y.
      return this.number - other.number;
    }
    // at this point it has to be the same number.
    if (this.color != other.color) {
      return this.color.compareTo(other.color);
    }
    // at this point it has to be of same move number and color.
    if (this.point == null || other.point == null || this.point.equals(other.point)) {
      return 0;
    }
    if (this.point.x != other.point.x) {
      return this.point.x - other.point.x;
    }
    return this.point.y - other.point.y;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final MoveNumber other = (MoveNumber) obj;
    if (this.number != other.number) {
      return false;
    }
    if (!Objects.equals(this.color, other.color)) {
      return false;
    }
    if (!Objects.equals(this.point, other.point)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals, so equal objects hash equally.
    int hash = 7;
    hash = 89 * hash + this.number;
    hash = 89 * hash + (this.color != null ? this.color.hashCode() : 0);
    hash = 89 * hash + (this.point != null ? this.point.hashCode() : 0);
    return hash;
  }

  @Override
  public String toString() {
    // Without a point, the location prints as (0,0). The format follows the default locale.
    int x = 0;
    int y = 0;
    if (point != null) {
      x = point.x;
      y = point.y;
    }
    return String.format(Locale.getDefault(), "%d %s (%d,%d)", this.number, this.color, x, y);
  }

  /**
   * Compares this {@link MoveNumber} with passed {@link MoveNumber}.
   *
   * @param t the {@link MoveNumber} object to compare with.
   * @return a negative integer, zero, or a positive integer as the based on location, number or color. Location is not compared in detail, meaning that X and Y coordinate comparison consider the other coordinate again.
   */
  @Override
  public int compareTo(final Object t) {
    MoveNumber o;
    o = (MoveNumber) t;
    // Order is number, then color, then x, then y. A null point on either side ties. Two objects
    // can therefore compare as zero without being equal.
    if (this.number != o.number) {
      return this.number - o.number;
    }
    // at this point it has to be the same number.
    if (this.color != o.color) {
      return this.color.compareTo(o.color);
    }
    // at this point it has to be of same move number and color.
    if (this.point == null || o.point == null || this.point.equals(o.point)) {
      return 0;
    }
    if (this.point.x != o.point.x) {
      return this.point.x - o.point.x;
    }
    return this.point.y - o.point.y;
  }
}
