/*
 * Local-process engine that launches with GTP, komi adjustment and pondering off, and one thread
 * per available processor. LeelaZeroEngine extends it and reuses getProcessorCount for its own
 * arguments.
 */
package net.calvavio.gtp.engine;

import java.util.concurrent.Future;

import net.calvavio.gtp.GtpData;

public class LeelaEngine extends GtpLocalProcessEngine {

    private LeelaEngine(final String[] cmdArgs) {

        super(cmdArgs);
    }

    public LeelaEngine() {
    }

    @Override
    protected String getDefaultName() {
        return "Leela";
    }

    @Override
    public String loadCommandList() {
        // The thread count is read on every call. On an 8-processor machine this gives "--gtp
        // --komiadjust --noponder --threads 8".
        return "--gtp"
                + " --komiadjust"
                + " --noponder"
                + " --threads " + getProcessorCount();
    }

    /**
     * Returns the number of processors available to the Java virtual machine.
     *
     * @return the total of processors
     */
    static int getProcessorCount() {
        // Package-private and static so that subclasses building their own argument strings get
        // the same value. The JVM reports at least 1.
        return Runtime.getRuntime().availableProcessors();
    }

    @Override
    public String getProjectUrl() {
        return "https://www.sjeng.org/leela.html";
    }

    private Future<GtpData> requestSgf() {
        return submit("pringsgf");
    }

    private Future<GtpData> requestInfluence() {
        return submit("influence");
    }

    private Future<GtpData> requestMcScore() {
        return submit("mc_score");
    }

    private Future<GtpData> requestMcWinrate() {
        return submit("mc_winrate");
    }

    private Future<GtpData> requestVnWinrate() {
        return submit("vn_winrate");
    }

    private Future<GtpData> requestWinrate() {
        return submit("winrate");
    }

    private Future<GtpData> requestHeatmap() {
        return submit("heatmap");
    }

    /**
     * Requests a move and takes it back with undo.
     */
    private Future<GtpData> requestGenmove() {
        Future<GtpData> cmd = submit("genmove");
        submit("undo");
        return cmd;
    }
}
