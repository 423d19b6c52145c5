package net.calvavio.fujigoban2.computer;

import net.calvavio.gtp.GtpExecutionException;

public class SetupFailedException extends GtpExecutionException {
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 8854556991744178888L;

    /**
     * Constructor.
     */
    public SetupFailedException() {
        super();
    }

    /**
     * Constructor.
     * @param message error message
     */
    private SetupFailedException(final String message) {
        super(message);
    }

    /**
     * Constructor.
     * @param cause cause
     */
    private SetupFailedException(final Throwable cause) {
        super(cause);
    }
}
