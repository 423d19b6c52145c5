/*
 * Pairs one GTP command with its response. Either part may be null, and toString prints an empty
 * string for a missing part, always joining the two with a single space.
 */
package net.calvavio.gtp;

import java.io.Serializable;

public class GtpData implements Serializable {

   private static final long serialVersionUID = 1L;

   private final GtpCommand command;
   private final GtpResponse response;

   public GtpData(GtpCommand command, GtpResponse response) {
      this.command = command;
      this.response = response;
   }

   public final GtpCommand getCommand() {
      return command;
   }

   public final GtpResponse getResponse() {
      return response;
   }

   @Override
   public String toString() {
      final String commandStr = (command != null) ? command.toString() : "";
      final String responseStr = (response != null) ? response.toString() : "";

      return commandStr + " " + responseStr;
   }

}
