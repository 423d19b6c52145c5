/*
 * Runs one GTP command, chosen by the subclass through getCommand, on the engine as a JavaFX
 * Service. Each task submits the command, blocks on the returned future and yields the engine's
 * data as the service value. Any failure ends the task as failed with an IOException.
 */
package net.calvavio.fujigoban2.computer;

import java.io.IOException;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import net.calvavio.gtp.GtpCommand;
import net.calvavio.gtp.GtpData;
import net.calvavio.gtp.engine.GtpComputerEngine;

/**
 * エンジンにコマンドを実行させるサービス.
 *
 */
public abstract class AbstractCommandService extends Service<GtpData> {

    private final GtpComputerEngine mEngine;

    public AbstractCommandService(final GtpComputerEngine engine) {
        super();
        mEngine = engine;
        // Checked only when assertions are enabled; the engine is expected to be running already.
        assert engine.isRunning();
    }

    /**
     * エンジンに送るコマンドを返す.
     *
     * @return 実行するコマンド
     */
    protected abstract GtpCommand getCommand();

    protected GtpComputerEngine getEngine() {
        return mEngine;
    }

    @Override
    protected Task<GtpData> createTask() {
        return new Task<GtpData>() {
            private GtpData execute() throws Exception {
                // Any exception, including one from get on the future, is printed and wrapped, so
                // the Service marks the task failed and getException returns the IOException.
                try {
                    // getCommand is called each time a task runs, so a subclass may return a
                    // different command per run.
                    return getEngine().submitCommand(getCommand()).get();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new IOException(e);
                }
            }

            @Override
            protected GtpData call() throws Exception {
                return execute();
            }
        };
    }

    protected String getEngineName() {
        // Yields an empty string when no engine is set.
        return (mEngine != null) ? mEngine.getName() : "";
    }

}
