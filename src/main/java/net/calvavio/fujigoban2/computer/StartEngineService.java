/*
 * Starts a GTP engine on a JavaFX background task after making sure a log viewer exists for it,
 * logging before and after engine.start. On failure the exception is logged with the engine, the
 * engine is reset and the default failed hook runs. showStartFailure lets a caller show the stored
 * exception as a warning afterwards and shows nothing when there is none.
 */
package net.calvavio.fujigoban2.computer;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import net.calvavio.fujigoban2.Goban;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.components.LogViewerRegistry;
import net.calvavio.gtp.engine.GtpComputerEngine;

public class StartEngineService extends Service<Void> {
    final static Logger LOGGER = Logger.getLogger(StartEngineService.class.getName());
    final GtpComputerEngine engine;

    public StartEngineService(GtpComputerEngine engine) {
        this.engine = engine;
    }

    protected Task<Void> createTask() {
        return new Task<Void>() {
            private Void startEngine() throws Exception {
                LogViewerRegistry.getOrCreateViewer(engine);

                LOGGER.info("Starting " + engine);
                engine.start();
                LOGGER.info("Started " + engine);

                return null;
            }

            @Override
            protected Void call() throws Exception {
                LogViewerRegistry.getOrCreateViewer(engine);

                LOGGER.info("Starting " + engine);
                engine.start();
                LOGGER.info("Started " + engine);

                return null;
            }
        };
    }

    @Override
    protected void failed() {
        if (this.getException() != null) {
            LOGGER.log(Level.SEVERE, "Start engine failed.\n" + engine, this.getException());
        }
        // The reset runs whether or not an exception was recorded.
        engine.reset();

        super.failed();
    }

    /**
     * Before any failure getException is null, so a call then shows nothing.
     */
    public final void showStartFailure() {
        if (this.getException() != null) {
            Goban.showWarning(Resources.getString("comp.program.startFailed"), this.getException());
        }
    }
}
