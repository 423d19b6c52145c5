/*
 * Local-process engine for 19x19 play only that reports short timeouts and launches with fixed
 * rule, komi, time and logging arguments.
 */
package net.calvavio.gtp.engine;

public final class GlobisAqzEngine extends GtpLocalProcessEngine {

    @Override
    public final String getProjectUrl() {
        return "https://github.com/ymgaq/AQ";
    }

    @Override
    public final String loadCommandList() {
        // The arguments are one fixed string, and nothing in this class changes them.
        return "--rule=1 --komi=6.5 --main_time=300 --byoyomi=5 --save_log=on";
    }

    @Override
    protected final String getDefaultName() {
        return "GLOBIS-AQZ";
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

}
