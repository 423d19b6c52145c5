/*
 * Feeds GTP commands to an engine process's standard input from one worker task. Callers hand
 * commands to enqueueCommand, which blocks while the single queue slot is taken. The task takes
 * each command and acquires a permit from the shared semaphore before writing a line and flushing
 * it. It then tells every non-null listener what was written. ResponseReader releases a permit for
 * each response it dispatches, so if both share one semaphore with one permit, a command goes out
 * only after the previous answer has arrived.
 */
package net.calvavio.gtp.engine;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;
import java.util.logging.Logger;

import net.calvavio.gtp.GtpCommand;

public class CommandWriter extends ProcessWorker {

    private static final Logger LOGGER = Logger.getLogger(CommandWriter.class.getName());

    /**
     * Capacity 1: at most one command waits between enqueueCommand and the writer task, so a
     * second caller blocks in put until the task has taken the first.
     */
    private final BlockingQueue<GtpCommand> commandQueue = new ArrayBlockingQueue<>(1);

    public CommandWriter(final Process process,
                         final Set<EngineListener> listeners,
                         final Semaphore semaphore) {
        super(process, listeners, semaphore);
    }

    @Override
    protected final Callable<Boolean> createTask() {

        return () -> {

            // Closing the writer when the task ends also closes the process's standard input. An
            // interrupt while blocked in take or acquire throws InterruptedException out of the
            // task after the finally block has logged.
            try (final BufferedWriter bw
                    = new BufferedWriter(new OutputStreamWriter(getProcess().getOutputStream()))) {

                while (getProcess().isAlive()) {
                    final GtpCommand command = commandQueue.take();
                    // Taking the permit before writing stops the writer from sending a new command
                    // until a permit has been freed, for example by ResponseReader dispatching a
                    // response.
                    getSemaphore().acquire();
                    bw.write(command.toString());
                    bw.newLine();
                    bw.flush();

                    String commandString = command.toString();
                    // Listeners hear about the command only after the flush, so onWrite never
                    // reports a line that has not reached the process.
                    getListeners().stream()
                            .filter(Objects::nonNull)
                            .forEach(listener -> listener.onWrite(commandString));

                    // Interruption is checked only after a full write, so a command that has been
                    // taken is always written and reported before the loop stops.
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }
                }

            } finally {
                LOGGER.info("[" + getName() + "] Closed process output stream.");
            }

            return true;
        };
    }

    private void writeCommand(final BufferedWriter bw) throws InterruptedException, IOException {

        final GtpCommand cmd = commandQueue.take();
        getSemaphore().acquire();

        bw.write(cmd.toString());
        bw.newLine();
        bw.flush();

        String commandString = cmd.toString();
        getListeners().stream()
                .filter(Objects::nonNull)
                .forEach(listener -> listener.onWrite(commandString));
    }

    /**
     * Put the GtpCommand to CommandQueue.
     *
     * @param cmd cmd
     */
    public final void enqueueCommand(final GtpCommand cmd) {
        // If interrupted while waiting for the slot, the interrupt flag is kept and the caller
        // is told that the command was not queued.
        try {
            commandQueue.put(cmd);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted before the command was queued.", e);
        }
    }
}
