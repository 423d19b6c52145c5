/*
 * Represents one GTP command line as an optional numeric id, a command name and an argument
 * string. A command is built either by parsing a raw line with a regex or from separate name and
 * argument parts. genmove is routed through a check that accepts only the colors "b" and "w". The
 * constructors pass names and arguments through GtpUtils.normalizeLine before storing them, and
 * toString rebuilds the wire form "id name args" from the stored fields.
 */
package net.calvavio.gtp;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


public final class GtpCommand implements Serializable {

   private static final long serialVersionUID = 1L;

   /**
    * Group 1 is an optional run of digits followed by a space (the id), group 2 is the first run
    * of non-space characters (the name), and group 3 is everything after the next space; for
    * example "5 komi 6.5" yields id 5, name "komi" and args "6.5".
    */
   private static final Pattern commandPattern = Pattern.compile("^([0-9]+ )?([^ ]+)( .*)?");

   public static GtpCommand parse(String str) {
      // Only a line that starts with "genmove " and splits into exactly two tokens goes through
      // the color check, so "genmove black" throws IllegalArgumentException while "genmove b x"
      // falls through to the general parser.
      if (str.startsWith("genmove ")) {
         String[] arr = str.trim().split(" ");

         if (arr.length == 2) {
            return genmove(arr[1]);
         }
      }

      return new GtpCommand(str);
   }

   public static GtpCommand create(String command, String args) {
      if (command.equals("genmove")) {
         return genmove(args);
      }

      return new GtpCommand(command, args);
   }

   public static GtpCommand genmove(String color) {
      // Colors are matched exactly and case-sensitively, so "B" or "white" reach the exception.
      if ("b".equals(color)) {
         return new GtpCommand("genmove", "b");
      } else if ("w".equals(color)) {
         return new GtpCommand("genmove", "w");
      }

      throw new IllegalArgumentException("genmove " + color);
   }

   private int id;

   private String name;

   private String args;

   public GtpCommand(String name, String args) {
      this(0, name, args);
   }

   /**
    * Varargs are joined with single spaces, so an empty array gives args "" rather than null.
    */
   public GtpCommand(String name, String... args) {
      this(0, name, String.join(" ", args));
   }

   /**
    * Leaves args null, which toString treats the same as an empty argument string.
    */
   private GtpCommand(int n, String text) {
      this(n, text, null);
   }

   /**
    * The array must have at least one element, because element 0 becomes the name and the rest are
    * joined as the arguments.
    */
   private GtpCommand(int n, String... array) {
      this(n, array[0], String.join(" ", Arrays.copyOfRange(array, 1, array.length)));
   }

   private GtpCommand(int n, String name, String args) {
      this.id = n;

      this.name = GtpUtils.normalizeLine(name);

      if (args != null) {
         this.args = GtpUtils.normalizeLine(args);
      }
   }

   /**
    * Parsing constructor; when the normalized text doesn't match the pattern (for example an empty
    * string), name and args stay null and the id stays 0.
    */
   public GtpCommand(String text) {
      text = GtpUtils.normalizeLine(text);

      Matcher m;

      if ((m = commandPattern.matcher(text)).find()) {
         if (m.group(1) != null) {
            String idStr = m.group(1).trim();
            // parseInt throws NumberFormatException for a digit run too large for an int.
            this.id = Integer.parseInt(idStr);
         }

         this.name = m.group(2) == null ? "" : m.group(2).trim();

         this.args = m.group(3) == null ? "" : m.group(3).trim();
      }
   }

   public final int getId() {
      return id;
   }

   public final void setId(int id) {
      this.id = id;
   }

   public final String getName() {
      return name;
   }

   private void setName(String name) {
      this.name = GtpUtils.normalizeLine(name);
   }

   public final String getArgs() {
      return args;
   }

   private void setArgs(String args) {
      this.args = GtpUtils.normalizeLine(args);
   }

   private void setArgs(List<String> array) {
      String[] data = array.toArray(new String[0]);

      StringBuilder builder = new StringBuilder();

      for (String arg : data) {
         builder.append(GtpUtils.normalizeLine(arg)).append(" ");
      }

      this.args = builder.toString().trim();
   }

   private void setArgs(String[] array) {
      StringBuilder builder = new StringBuilder();

      for (String arg : array) {
         builder.append(GtpUtils.normalizeLine(arg)).append(" ");
      }

      this.args = builder.toString().trim();
   }

   private boolean hasNoName() {
      return (name == null || name.isEmpty());
   }

   private boolean isQuit() {
      return ("quit".equals(this.name));
   }

   @Override
   public final String toString() {
      final StringBuilder stringBuilder = new StringBuilder();

      // An id of zero or less is omitted, so a command built without an id prints as "name args".
      if (id > 0) {
         stringBuilder.append(id).append(" ");
      }

      if (this.name != null) {
         stringBuilder.append(this.name);
      }

      if (this.args != null && !this.args.isEmpty()) {
         stringBuilder.append(" ").append(this.args);
      }

      return stringBuilder.toString();
   }

}
