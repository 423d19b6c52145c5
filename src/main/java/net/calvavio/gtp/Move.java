/*
 * Pairs a color word with a Vertex parsed from a "color vertex" string such as "b D4". The color
 * is kept as given, and isBlack and isWhite test it case-insensitively against the short and full
 * names.
 */
package net.calvavio.gtp;

import net.calvavio.sgf.exception.IllegalMoveException;

public class Move {

   private static Move parse(String text) throws IllegalMoveException {
      try {
         // Every failure (null text, fewer than two tokens, or a bad vertex) is caught and
         // rethrown as IllegalMoveException carrying the original text.
         String[] str = text.split(" ");

         // Tokens after the second are ignored.
         if (str.length < 2) {
            throw new IllegalArgumentException(text);
         }

         String color = str[0];
         Vertex vertex = Vertex.parse(str[1]);

         return (new Move(color, vertex));
      } catch (Exception e) {}

      throw new IllegalMoveException(text);
   }

   private final String color;
   private final Vertex vertex;

   private Move(String color, Vertex vertex) {
      this.color = color;
      this.vertex = vertex;
   }

   public String getColor() {
      return color;
   }

   public Vertex getVertex() {
      return vertex;
   }

   public boolean isBlack() {
      return (this.color.equalsIgnoreCase("b") || this.color.equalsIgnoreCase("black"));
   }

   public boolean isWhite() {
      return (this.color.equalsIgnoreCase("w") || this.color.equalsIgnoreCase("white"));
   }

   @Override
   public String toString() {
      return "Move [color=" + color + ", vertex=" + vertex + "]";
   }

}
