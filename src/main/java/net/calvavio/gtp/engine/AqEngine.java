/*
 * Local-process engine for 19x19 play only that reports short timeouts and no small-board support,
 * and supplies its own default name.
 */
package net.calvavio.gtp.engine;

public final class AqEngine extends GtpLocalProcessEngine {

    public AqEngine() {
    }

    private AqEngine(final String[] cmdArgs) {
        super(cmdArgs);
    }

    @Override
    public final boolean isLongTimeoutEngine() {
        return false;
    }

    /**
     * Built for 19x19 only.
     */
    @Override
    public final boolean supportsSmallBoard() {
        return false;
    }

    @Override
    protected final String getDefaultName() {
        return "AQ";
    }
}
