/*
 * Copies each line of an engine process's error stream to the onError callback of every non-null
 * listener. It runs as a ProcessWorker task while the process is alive, closes the stream and logs
 * when the task ends, and returns true.
 */
package net.calvavio.gtp.engine;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;
import java.util.logging.Logger;

public class ErrorStreamReader extends ProcessWorker {

    private static final Logger LOGGER = Logger.getLogger(ErrorStreamReader.class.getName());

    public ErrorStreamReader(final Process process, final Set<EngineListener> listeners, final Semaphore semaphore) {
        super(process, listeners, semaphore);
    }

    @Override
    protected final Callable<Boolean> createTask() {

        return () -> {
            try (BufferedReader br = new BufferedReader(new InputStreamReader(getProcess().getErrorStream()))) {
                String line;
                READ_LOOP:
                while (getProcess().isAlive()) {
                    while ((line = br.readLine()) != null) {
                        String finalLine = line;
                        getListeners().stream()
                                .filter(Objects::nonNull)
                                .forEach(listener -> listener.onError(finalLine));

                        // Interruption is checked only after a line has arrived, so an interrupt
                        // during a blocking readLine takes effect only once the next error line is
                        // read.
                        if (Thread.currentThread().isInterrupted()) {
                            break READ_LOOP;
                        }
                    }
                }

            } finally {
                LOGGER.info("[" + getName() + "] Closed process error stream.");
            }

            return true;
        };
    }
}
