/*
 * Subclass of LeelaEngine that drops komi adjustment, adds a weights file to the launch arguments,
 * and limits play to 19x19 with short timeouts. Both of those last methods are final, so SaiEngine
 * inherits them unchanged.
 */
package net.calvavio.gtp.engine;

public class LeelaZeroEngine extends LeelaEngine {

    /**
     * Used as the --weights value. setWeightsFile changes what later argument strings contain, and
     * SaiEngine reads it through getWeightsFile.
     */
    private String weightsFile = "[NETWORK_WEIGHTS_FILE]";

    @Override
    public String getProjectUrl() {
        return "https://github.com/gcp/leela-zero";
    }

    @Override
    public String loadCommandList() {
        // With 4 processors and weights "w.gz" this gives "--gtp --noponder --threads 4 --weights
        // w.gz".
        return "--gtp"
                + " --noponder"
                + " --threads " + getProcessorCount()
                + " --weights " + weightsFile;
    }

    @Override
    protected String getDefaultName() {
        return "LeelaZero";
    }

    public final String getWeightsFile() {
        return weightsFile;
    }

    public final void setWeightsFile(String weightsFile) {
        this.weightsFile = weightsFile;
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
