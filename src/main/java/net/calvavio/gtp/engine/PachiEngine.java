/*
 * Local-process engine that keeps the base behavior except for its project link, a short-timeout
 * setting and its own default name.
 */
package net.calvavio.gtp.engine;

public final class PachiEngine extends GtpLocalProcessEngine {

    @Override
    public final String getProjectUrl() {
        return "http://pachi.or.cz/";
    }

    @Override
    public final boolean isLongTimeoutEngine() {
        return false;
    }

    @Override
    protected final String getDefaultName() {
        return "Pachi";
    }
}
