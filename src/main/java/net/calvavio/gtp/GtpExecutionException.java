/*
 * Checked exception that extends IOException, so code that already handles IOException also
 * catches it. Each constructor only forwards its message and cause to the superclass.
 */
package net.calvavio.gtp;

import java.io.IOException;

public class GtpExecutionException extends IOException {

   private static final long serialVersionUID = 1L;

   public GtpExecutionException() {
      super();
   }

   public GtpExecutionException(String string) {
      super(string);
   }

   public GtpExecutionException(Throwable e) {
      super(e);
   }

   public GtpExecutionException(String string, Throwable e) {
      super(string, e);
   }

}
