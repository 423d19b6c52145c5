/*
 * Local-process engine that differs from its base only in its default name.
 */
package net.calvavio.gtp.engine;

public final class FuegoEngine extends GtpLocalProcessEngine {

    @Override
    protected final String getDefaultName() {
        return "Fuego";
    }
}
