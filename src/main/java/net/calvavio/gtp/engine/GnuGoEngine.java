/*
 * Local-process engine that launches with arguments selecting GTP mode and has its own default
 * name.
 */
package net.calvavio.gtp.engine;

public final class GnuGoEngine extends GtpLocalProcessEngine {

    @Override
    public final String loadCommandList() {
        return "--mode gtp";
    }

    @Override
    protected final String getDefaultName() {
        return "gnugo";
    }
}
