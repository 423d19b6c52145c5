/*
 * Serves GTP commands as JSON of the form {"key": ..., "data": [{"cmd": ...}, ...]}. An ordinary
 * request runs its commands in turn and returns the same object, each entry given a "resp" field
 * and, after a successful last command, a "log" of recent messages gathered through printMessage.
 * An analysis request starts one lz-analyze or kata-analyze command, and InfoEngineListener then
 * sends each engine output line as its own newline-terminated JSON object.
 */
package net.calvavio.gtp.server;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

import net.calvavio.gtp.GtpCommand;
import net.calvavio.gtp.GtpData;
import net.calvavio.gtp.engine.EmptyEngineListener;
import net.calvavio.gtp.engine.EngineListener;
import net.calvavio.gtp.engine.ExecutorUtils;
import net.calvavio.gtp.engine.GtpLocalProcessEngine;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonServer extends GtpAnalysisServer {

    private final EngineListener engineListener = new InfoEngineListener();

    private static final int MAX_LOG_LINES = 60;

    /**
     * Filled on the executor thread and drained during request handling; compound steps lock the
     * list itself, which is the lock a synchronized list uses.
     */
    private final List<String> logLines = Collections.synchronizedList(new ArrayList<>());

    private final Semaphore semaphore2;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private String key;
    private GtpCommand command;

    private JsonServer(final int port, final GtpLocalProcessEngine engine) {
        super(port, engine);
        this.semaphore2 = new Semaphore(1);
    }

    /**
     * A null or empty key turns off key matching, though a request still needs a "key" field.
     */
    public JsonServer(final int port, final GtpLocalProcessEngine engine, final String key) {
        this(port, engine);
        this.key = key;
    }

    @Override
    protected void processRequest(final SocketChannel client, final String requestText) throws IOException {
        try {
            // A one-permit semaphore, apart from the one in AbstractEngineServer, so only one
            // processRequest call at a time runs its commands.
            semaphore2.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }
        try {
            final JSONObject jsonObject = new JSONObject(requestText);

            String gtpResponse = "";
            final JSONArray array = jsonObject.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                final JSONObject option = array.getJSONObject(i);
                final String gtpCommand = option.getString("cmd");
                final GtpCommand command = GtpCommand.parse(gtpCommand);
                try {
                    // The key is checked for every entry, so a bad key marks each entry with the
                    // error and no command runs.
                    if (!jsonObject.has("key")) {
                        gtpResponse = "? no key";
                    } else if (key != null && !key.isEmpty() && !key.contentEquals(jsonObject.getString("key"))) {
                        gtpResponse = "? key error";
                    } else if (accepts(command)) {
                        Future<?> future = getEngine().submitCommand(command);
                        GtpData data = (GtpData) future.get();
                        gtpResponse = data.getResponse().toString();
                    } else {
                        gtpResponse = "?";
                    }
                } catch (Exception e) {
                    gtpResponse = "?";
                    logger.warning(command + " failed. " + e.getMessage());
                }
                if (gtpResponse.startsWith("?")) {
                    logger.warning(command + " failed: " + gtpResponse);
                }
                option.put("resp", gtpResponse);
            }

            // Only the last command's response decides whether a log is added; with an empty data
            // array it stays "" and no log is added.
            if (gtpResponse.startsWith("=")) {
                // printMessage stores messages through the executor, so draining waits 500 ms to
                // let queued messages be added first.
                Thread.sleep(500);
                String log = drainLog(MAX_LOG_LINES);
                jsonObject.put("log", log);
            }
            writeResponse(client, jsonObject.toString());
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            semaphore2.release();
        }
    }

    private String drainLog(int limitLines) {
        synchronized (logLines) {
            int size = logLines.size();
            // Keeps only the newest MAX_LOG_LINES: with 75 stored, entries 15 to 74 are joined,
            // and then all 75 are cleared; the join comes first because subList is a view of the
            // same list.
            List<String> subList = size > MAX_LOG_LINES ? logLines.subList(size - MAX_LOG_LINES, size) : logLines;
            String log = String.join("\n", subList);
            logLines.clear();
            return log;
        }
    }

    private static long pollIntervalMs() {
        return 500L;
    }

    /**
     * Returns null when the key is acceptable, otherwise the GTP error text for "resp".
     */
    private String checkKey(final JSONObject jsonObject) {
        if (!jsonObject.has("key")) {
            return "? no key";
        }
        if (key != null && !key.isEmpty() && !key.contentEquals(jsonObject.getString("key"))) {
            return "? key error";
        }
        return null;
    }

    @Override
    protected void printMessage(final String message) {
        // Runs on the single executor thread, so messages are stored in the order submitted
        // without blocking the caller.
        Runnable task = () -> {
            synchronized (logLines) {
                logLines.add(message);
            }
        };
        executor.execute(task);
    }

    @Override
    protected boolean isAnalyzeRequest(final String requestText) {
        if (requestText == null) {
            return false;
        }
        // Text that is not a JSON object makes this constructor throw a RuntimeException, which
        // the accept loop logs before closing the client.
        final JSONObject jsonObject = new JSONObject(requestText);
        if (!jsonObject.has("data")) {
            return false;
        }

        final JSONArray array = jsonObject.getJSONArray("data");
        for (int i = 0; i < array.length(); i++) {
            final JSONObject option = array.getJSONObject(i);
            if (!option.has("cmd")) {
                continue;
            }
            final GtpCommand gtpCommand = GtpCommand.parse(option.getString("cmd"));
            if (gtpCommand.getName().equals("lz-analyze") || gtpCommand.getName().equals("kata-analyze")) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void streamAnalysis(final SocketChannel client, final String requestText) {
        JSONObject jsonObject = new JSONObject(requestText);
        final JSONArray array = jsonObject.getJSONArray("data");
        // Falls back to the first entry, then takes the first entry whose command is lz-analyze or
        // kata-analyze.
        JSONObject option = array.getJSONObject(0);
        for (int i = 0; i < array.length(); i++) {
            final JSONObject candidate = array.getJSONObject(i);
            if (candidate.has("cmd")) {
                final String name = GtpCommand.parse(candidate.getString("cmd")).getName();
                if (name.equals("lz-analyze") || name.equals("kata-analyze")) {
                    option = candidate;
                    break;
                }
            }
        }
        String commandText = option.getString("cmd");
        GtpCommand command = GtpCommand.parse(commandText);
        final String keyError = checkKey(jsonObject);
        // On a key error the reply goes out with that entry's "resp" set, the connection is closed
        // and no command is submitted.
        if (keyError != null) {
            logger.warning(command + " failed: " + keyError);
            option.put("resp", keyError);
            try {
                writeResponse(client, jsonObject.toString());
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
        readRequest(client);
        // Stored so the listener can name the analyzer for each line; the command is submitted
        // without waiting for its result.
        this.command = command;
        getEngine().submitCommand(command);
    }

    @Override
    public void close() throws IOException {
        super.close();
        ExecutorUtils.shutdownExecutor(executor, 1000);
    }

    @Override
    protected EngineListener getListener() {
        return engineListener;
    }

    final class InfoEngineListener extends EmptyEngineListener {

        private JsonServer server = JsonServer.this;

        private InfoEngineListener() {
        }

        @Override
        public void onRead(String line) {
            try {
                // Each engine line becomes one object holding the last response id, the analyzer
                // name and the raw line.
                JSONObject json = new JSONObject();
                json.put("id", server.getEngine().getLastResponseId());
                json.put("analyzer", server.command.getName());
                json.put("info", line);
                writeResponse(server.logRequestEnd(), json.toString() + "\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
