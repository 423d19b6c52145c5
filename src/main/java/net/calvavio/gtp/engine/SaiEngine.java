/*
 * Subclass of LeelaZeroEngine with its own launch arguments: no thread count, a rule flag and komi
 * 6.5 added, and the inherited weights file. It keeps the parent's final 19x19-only and
 * short-timeout settings.
 */
package net.calvavio.gtp.engine;

public final class SaiEngine extends LeelaZeroEngine {

    @Override
    public final String getProjectUrl() {
        return "https://github.com/sai-dev/sai";
    }

    @Override
    public final String loadCommandList() {
        return "--gtp"
                + " --noponder"
                + " --japanese"
                + " --komi 6.5"
                + " --weights " + getWeightsFile();
    }

    @Override
    protected final String getDefaultName() {
        return "Sai";
    }
}
