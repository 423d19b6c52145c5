/*
 * Passes only engine error lines on to a LogObserver; lines written to and read from the engine
 * are ignored.
 */
package net.calvavio.gtp.log;

import net.calvavio.gtp.engine.EngineListener;

public final class EngineLogListener implements EngineListener {

    private final LogObserver observer;

    public EngineLogListener(final LogObserver option) {
        observer = option;
    }

    @Override
    public final void onWrite(final String option) {

    }

    @Override
    public final void onRead(final String option) {

    }

    @Override
    public final void onError(final String option) {
        observer.logError(option);
    }
}
