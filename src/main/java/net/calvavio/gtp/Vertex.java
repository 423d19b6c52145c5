/*
 * Represents a Go board coordinate in GTP letter-number form, where the letters skip I, or a pass
 * or resign marker. parse accepts "pass" or "resign" in any case, or one letter followed by one or
 * two digits, and validate limits the row to 0 through 25. toPoint maps a vertex to a 1-based
 * column and a row counted from the top edge. Point instances are pooled by coordinate, so equal
 * coordinates share one object.
 */
package net.calvavio.gtp;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Vertex implements Serializable {

   private static final long serialVersionUID = 1L;

   /**
    * Case-insensitive, and the letter class leaves out I, so "D4" and "t19" match while "I5" and
    * "A100" don't.
    */
   private static final Pattern vertexPattern = Pattern.compile("(?i)^([A-HJ-Z])([0-9]{1,2})$");

   public static Vertex parse(String str) {
      if (str == null) {
         throw new IllegalArgumentException();
      }

      final Vertex v = new Vertex();

      if (str.equalsIgnoreCase("pass") || str.equalsIgnoreCase("resign")) {
         // Pass and resign store column '-' and row 0 and keep the original text, so toString
         // returns that text.
         v.column = '-';
         v.row = 0;
         v.text = str;
      } else {
         Matcher m;

         if ((m = vertexPattern.matcher(str)).find()) {
            v.column = Character.toUpperCase(m.group(1).toCharArray()[0]);
            v.row = Integer.parseInt(m.group(2));
            v.text = "";

            // Rejects rows above 25 such as "A99", while row 0 ("A0") passes.
            v.validate();
         } else {
            throw new IllegalArgumentException(str);
         }
      }

      return v;
   }

   private char column;
   private int row;
   private String text;

   public Vertex() {}

   private Vertex(char column, int row) {
      this.column = Character.toUpperCase(column);
      this.row = row;
      this.text = "";

      this.validate();
   }

   /**
    * The index is a 1-based column, so index 1 gives 'A' and index 9 first gives 'I', which is
    * bumped to 'J'; the row is counted from the top, so row 1 on size 19 becomes 19.
    */
   public Vertex(int index, int row, int size) {
      char c = (char) ((index + 65) - 1);

      // ignore I
      if (c >= 73) {
         c = (char) (c + 1);
      }

      this.column = c;
      this.row = size - row + 1;
      this.text = "";

      this.validate();
   }

   private void validate() {
      if (column < 'A' || column == 'I' || column > 'Z' || row < 0 || row > 25) {
         throw new IllegalArgumentException(column + "" + row);
      }
   }

   /**
    * Board points store text "" and the no-argument constructor leaves it null, so both report
    * false.
    */
   public final boolean isPass() {
      return (this.text != null && text.equalsIgnoreCase("PASS"));
   }

   public final boolean isResign() {
      return (this.text != null && text.equalsIgnoreCase("resign"));
   }

   private char column() {
      return column;
   }

   private int row() {
      return row;
   }

   public final Point toPoint(int size) {
      // Reverses the skipped I: 'H' maps to 8 and 'J' also maps to 9; y = size - row + 1, so D19
      // on size 19 gives Point(4, 1).
      final int x = (column < 'J') ? (column - 'A' + 1) : (column - 'A');
      final int y = (size - row + 1);

      return Point.of(x, y);
   }

   @Override
   public final String toString() {
      if (row > 0) {
         return "" + column + row;
      }

      return text;
   }

   public static final class Point implements Serializable {

      private static final long serialVersionUID = 1L;

      /**
       * A static map shared by every caller that only grows; of returns the cached instance for a
       * coordinate seen before.
       */
      private static final Map<Integer, Point> pointCache = new HashMap<Integer, Point>();

      public static Point of(int x, int y) {
         final int key = keyOf(x, y);

         if (pointCache.containsKey(key)) {
            return pointCache.get(key);
         }

         final Point p = new Point(x, y);
         pointCache.put(key, p);
         return p;
      }

      private static Point intern(Point point) {
         return (of(point.x, point.y));
      }

      private static int keyOf(int x, int y) {
         // Keys are distinct while y stays in 0 through 999 and both values are non-negative; for
         // example, (4, 16) maps to 4016.
         return (x * 1000 + y);
      }

      public final int x;
      public final int y;

      private Point(int x, int y) {
         this.x = x;
         this.y = y;
      }

      private int getX() {
         return x;
      }

      private int getY() {
         return y;
      }

      @Override
      public final int hashCode() {
         // Uses the same formula as keyOf, so points that are equal hash equally.
         return (x * 1000 + y);
      }

      @Override
      public final boolean equals(Object obj) {
         if (this == obj) {
            return true;
         }

         if (obj == null) {
            return false;
         }

         if (getClass() != obj.getClass()) {
            return false;
         }

         final Point other = (Point) obj;

         if (x == other.x && y == other.y) {
            return true;
         }

         return false;
      }

      @Override
      public final String toString() {
         return "Point [x=" + x + ", y=" + y + "]";
      }

   }

}
