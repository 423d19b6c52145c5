/*
 * Reads an engine process's standard output line by line and sends every line to the listeners'
 * onRead. Starting at the first line that begins with "=" or "?", it collects lines into a
 * GtpResponse. The response is built when an empty line follows, or at once when analysis mode is
 * on. Building a response releases one semaphore permit, so a CommandWriter sharing the semaphore
 * may write again, and then puts the response on a one-slot queue that takeResponse waits on. When
 * the stream closes, a failed response is offered so that a waiting caller wakes up.
 */
package net.calvavio.gtp.engine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;
import java.util.logging.Logger;

import net.calvavio.gtp.GtpResponse;

public class ResponseReader extends ProcessWorker {

    private static final Logger LOGGER = Logger.getLogger(ResponseReader.class.getName());

    /**
     * Capacity 1: dispatchResponse blocks in put until the previous response has been taken, and
     * while it waits no further output is read.
     */
    private final BlockingQueue<GtpResponse> responseQueue = new ArrayBlockingQueue<>(1);
    private boolean analyzing;

    public ResponseReader(final Process process, final Set<EngineListener> listeners, final Semaphore semaphore) {
        super(process, listeners, semaphore);
    }

    @Override
    protected final Callable<Boolean> createTask() {

        return () -> {
            // Created once per task and cleared after each dispatch, so it holds only the lines of
            // the response currently being collected.
            final List<String> lines = new ArrayList<>();

            try (final BufferedReader br
                         = new BufferedReader(new InputStreamReader(getProcess().getInputStream()))) {

                READ_LOOP:
                while (getProcess().isAlive()) {
                    String line;
                    // start turns true at the first line beginning with "=" or "?". Lines read
                    // before that (analysis output) go to the listeners only.
                    boolean start = false;
                    try {
                        while ((line = br.readLine()) != null) {

                            String finalLine = line;
                            getListeners().stream()
                                .filter(Objects::nonNull)
                                .forEach(listener -> listener.onRead(finalLine));

                            if (!start && (line.startsWith("=") || line.startsWith("?"))) {
                                start = true;
                            }

                            // Trace: for "info x", "= Q16" and "", listeners receive all three
                            // lines, but the response is built only from "= Q16" and "".
                            if (start) {
                                lines.add(line);
                            }

                            // Normally a response ends at its empty line. While analyzing, the
                            // header line is dispatched alone without waiting for one; later lines
                            // are dropped until the next header.
                            if (start && (line.isEmpty() || analyzing)) {
                                dispatchResponse(lines);
                                lines.clear();
                                start = false;
                            }

                            if (Thread.currentThread().isInterrupted()) {
                                break READ_LOOP;
                            }
                        }

                    } catch (IOException e) {
                        // The permit is released before the exception ends the task, so a writer
                        // waiting in acquire is not left blocked.
                        getSemaphore().release();
                        throw e;
                    }
                }

            } finally {
                LOGGER.info("[" + getName()
                        + "] Closed process input stream. " + getProcess());
                // Queues a failed response when the stream closes and the slot is free, so a caller
                // waiting in takeResponse is woken.
                final GtpResponse resp = new GtpResponse();
                resp.setSuccess(false);
                responseQueue.offer(resp);
            }

            return true;
        };
    }

    private void dispatchResponse(final List<String> lines) {

        if (lines.isEmpty()) {
            return;
        }

        final GtpResponse resp = new GtpResponse();

        // A response whose first line starts with "?" is marked as failed before its lines are
        // parsed.
        if (lines.get(0).startsWith("?")) {
            resp.setSuccess(false);
        }

        for (final String line : lines) {
            resp.parseText(line);
        }

        try {
            // The permit is released before the put, so the writer may send the next command while
            // this response is still waiting for the queue slot.
            getSemaphore().release();
            responseQueue.put(resp);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
    }

    public final GtpResponse takeResponse() throws InterruptedException {
        return responseQueue.take();
    }

    final void setAnalyzing(final boolean analyzing) {
        this.analyzing = analyzing;
    }
}
