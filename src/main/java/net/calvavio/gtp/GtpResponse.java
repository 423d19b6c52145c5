/*
 * Models a GTP reply as a success flag taken from a leading "=" or "?", an optional numeric id,
 * and a list of body lines. parse returns the shared SUCCESS or FAILURE constants for a bare "=",
 * a bare "?" or null, and otherwise builds a new instance through parseText. create sets the
 * success flag explicitly and never mutates the shared constants. Equality and hashing depend only
 * on the lines, whereas compareTo orders responses by id.
 */
package net.calvavio.gtp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class GtpResponse implements Serializable, Comparable, Iterable<String> {

   public static final GtpResponse SUCCESS;

   public static final GtpResponse FAILURE;

   private static final long serialVersionUID = 1L;

   private static final String lineSeparator = System.getProperty("line.separator");

   /**
    * DOTALL lets group 3 span newlines, so "=3 A1\nB2" gives success true, id 3 and the lines "A1"
    * and "B2".
    */
   private static final Pattern responsePattern = Pattern.compile("^([=?])([0-9]+)? ?(.*)", Pattern.DOTALL);

   static {
      (SUCCESS = new GtpResponse()).success = true;
      // Each constant holds one empty line, so getFirstLine returns "" and toString prints just
      // "=" or "?".
      GtpResponse.SUCCESS.lines.add("");
      (FAILURE = new GtpResponse()).success = false;
      GtpResponse.FAILURE.lines.add("");
   }

   public static GtpResponse create(int id, boolean success, String text) {
      GtpResponse response;

      // With a positive id the text is parsed directly and any id found in it is replaced by the
      // argument; otherwise parse may hand back a shared constant, which is swapped for a fresh
      // blank instance before its flag is changed.
      if (id > 0) {
         response = new GtpResponse(text);
         response.id = id;
      } else {
         response = parse(text);

         // keep the shared constants unchanged
         if (response == SUCCESS || response == FAILURE) {
            response = new GtpResponse();
            response.lines.add("");
         }
      }

      // The explicit flag overrides whatever success the leading "=" or "?" of the text implied.
      response.success = success;

      return response;
   }

   public static GtpResponse parse(String text) {
      // FAILURE
      if (text == null || text.equals("?")) {
         return FAILURE;
      }

      // SUCCESS
      if (text.equals("=")) {
         return SUCCESS;
      }

      return new GtpResponse(text);
   }

   private boolean success;

   private int id;

   private final List<String> lines = new ArrayList<String>();

   public GtpResponse() {}

   private GtpResponse(String text) {
      parseText(text);
   }

   public final String getFirstLine() {
      if (lines.isEmpty()) {
         return "";
      }

      return lines.get(0);
   }

   private String getLine(int index) {
      return lines.get(index);
   }

   public final List<String> getLines() {
      return lines;
   }

   public final boolean parseText(String text) {
      // pre-processor
      text = GtpUtils.normalizeLine(text);

      // parse
      Matcher m;

      // Because the pattern is anchored, text not starting with "=" or "?" is kept as one trimmed
      // line and the success flag is left as it was; ArrayList.add returns true, so both paths
      // return true.
      if ((m = responsePattern.matcher(text)).find()) {
         this.success = "=".equals(m.group(1));

         String idStr;

         if ((idStr = m.group(2)) != null) {
            this.id = Integer.parseInt(idStr);
         }

         // Each body line is trimmed on its own, and split drops trailing empty strings, so a
         // final newline adds no blank line.
         for (String line : m.group(3).split("\\n")) {
            lines.add(line.trim());
         }

         return true;
      }

      return (lines.add(text.trim()));
   }

   @Override
   public Iterator<String> iterator() {
      return lines.iterator();
   }

   private int lineCount() {
      return (lines.size());
   }

   public final int getId() {
      return id;
   }

   private void setId(int id) {
      this.id = id;
   }

   public final boolean isSuccess() {
      return success;
   }

   public final void setSuccess(boolean success) {
      this.success = success;
   }

   private boolean isBlank() {
      return (lines.isEmpty() || lines.get(0).isEmpty());
   }

   public final Vertex getVertex() {
      Vertex v = null;

      // Returns null when there are no lines or when the first line is not a vertex, because the
      // exception from Vertex.parse is swallowed.
      if (lines.isEmpty()) {
         return null;
      }

      try {
         v = Vertex.parse(lines.get(0));
      } catch (Exception e) {
         // not a vertex
      }

      return v;
   }

   public final Stream<String> stream() {
      return lines.stream();
   }

   private int compareIds(GtpResponse o) {
      return (int) (this.id - o.id);
   }

   @Override
   public boolean equals(Object obj) {
      // Only the lines are compared, so two responses that differ only in success flag or id are
      // equal.
      if (obj == null) {
         return false;
      }

      if (getClass() != obj.getClass()) {
         return false;
      }

      final GtpResponse other = (GtpResponse) obj;

      if (lines.size() != other.lines.size()) {
         return false;
      }

      for (int i = 0; i < lines.size(); i++) {
         if (!lines.get(i).equals(other.lines.get(i))) {
            return false;
         }
      }

      return true;
   }

   @Override
   public int hashCode() {
      int hash = 89 * 3;
      // Built only from lines, which keeps hashCode consistent with equals.
      hash = hash + lines.hashCode();

      return hash;
   }

   @Override
   public String toString() {
      final StringBuilder sb = new StringBuilder();

      // For example, success with id 4 and the line "A1" prints "=4 A1"; lines are joined with the
      // platform line separator and the trailing one is trimmed.
      sb.append(this.success ? "=" : "?");

      sb.append((this.id > 0) ? this.id : "");

      if (!lines.isEmpty() && !lines.get(0).isEmpty()) {
         sb.append(" ");
      }

      for (final String line : lines) {
         sb.append(line).append(lineSeparator);
      }

      return (sb.toString().trim());
   }

   @Override
   public int compareTo(Object o) {
      // Orders responses by ascending id; an argument that is not a GtpResponse makes the cast
      // throw ClassCastException.
      return (int) (this.id - ((GtpResponse) o).id);
   }

}
