/*
 * Drives an engine on a remote server over TCP using JSON. Each request opens a new connection,
 * sends one JSON object naming the engine, the key and the commands, then half-closes the socket.
 * The reply is read until the server closes the connection. Along the way, newline-terminated
 * analysis messages are forwarded to listeners, and the text left at the end is parsed into
 * GtpData and put on a one-slot queue. The same call path then takes that list from the queue.
 * submitCommand wraps this exchange in a FutureTask and runs it on a single-thread executor, or on
 * a cached pool when the previous command was an analysis command. reset sends a board clear and
 * shuts both executors down.
 */
package net.calvavio.gtp.engine;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.logging.Logger;

import net.calvavio.gtp.GtpCommand;
import net.calvavio.gtp.GtpData;
import net.calvavio.gtp.GtpExecutionException;
import net.calvavio.gtp.GtpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteEngine extends BaseGtpEngine implements GtpComputerEngine {

    private static final Logger LOGGER = Logger.getLogger(RemoteEngine.class.getName());

    /**
     * Size in bytes of the read buffer, and in chars of the decode buffer. Because UTF-8 yields at
     * most one char per byte, a full 2048-byte read always fits in the char buffer.
     */
    private static final int BUFFER_SIZE = 2 * 1024;

    /**
     * Runs ordinary commands one at a time in submission order. It is created lazily and cleared
     * by reset.
     */
    private ExecutorService singleExecutor;
    /**
     * Runs the command that follows an analysis command. An analysis task stays blocked in
     * readResponse until the server closes, so that command would otherwise wait behind it on the
     * single-thread executor.
     */
    private ExecutorService cachedExecutor;

    /**
     * handleResponse puts one list per connection, and the thread that called writeCommands takes
     * it right afterwards. With capacity 1, a second put waits until the first list has been
     * taken.
     */
    private final BlockingQueue<List<GtpData>> resultQueue = new ArrayBlockingQueue<>(1);

    private final String host;
    private final int port;

    /**
     * Sent as the "key" field of every request.
     */
    private String key;

    /**
     * Set by start and cleared by reset; isRunning reports it, and reset sends the board clear
     * only while it is true.
     */
    private boolean started;

    /**
     * Describes the most recently submitted command and decides which executor receives the next
     * one.
     */
    private boolean analyzing;

    private RemoteEngine(final String host, final int port) {
        this.host = host;
        this.port = port;
    }

    public RemoteEngine(final String host, final int port, final String key) {
        this.host = host;
        this.port = port;
        this.key = key;
    }

    @Override
    public final void start() throws IOException {

        LOGGER.info("Starting " + this);

        super.start();
        // Set only after super.start() returns, so a failed start leaves isRunning() false.
        started = true;

        LOGGER.info("Successfully started " + this);
    }

    @Override
    public final boolean isComputer() {
        return true;
    }

    @Override
    public final List<GtpData> executeAll(final List<GtpCommand> commands)
            throws GtpExecutionException {

        // All commands travel in one request over one connection, and the result list holds one
        // GtpData for each "data" entry the server returned, in order. A JSONException from a
        // malformed final reply is unchecked and is not wrapped here.
        try {
            writeCommands(commands.toArray(new GtpCommand[0]));
            return takeResults();
        } catch (IOException | InterruptedException e) {
            throw new GtpExecutionException(e);
        }
    }

    /**
     * Return the result Future asynchronously.
     *
     * @param cmd a cmd
     * @return a Future
     */
    @Override
    public final Future<GtpData> submitCommand(final GtpCommand cmd) {

        final var futureData = createCommandTask(cmd);

        // The flag checked here still describes the previous command, because it is updated only
        // after submission. For example, submitting "lz-analyze 50" with the flag false uses the
        // single executor and sets the flag. The following "genmove b" then goes to the cached
        // pool and clears the flag.
        if (analyzing) {
            // The executor is rebuilt whenever it is missing or has been shut down, for example
            // after reset.
            if (cachedExecutor == null || cachedExecutor.isShutdown()) {
                cachedExecutor = Executors.newCachedThreadPool();
            }
            cachedExecutor.submit(futureData);
        } else {
            if (singleExecutor == null || singleExecutor.isShutdown()) {
                singleExecutor = Executors.newSingleThreadExecutor();
            }
            singleExecutor.submit(futureData);
        }

        final var line = cmd.getName();
        analyzing = line != null && (line.contains("lz-analyze") || line.contains("kata-analyze"));

        // The returned FutureTask yields the first GtpData of the reply, or null when the reply
        // carried no data.
        return futureData;
    }

    private FutureTask<GtpData> createCommandTask(final GtpCommand cmd) {
        final FutureTask<GtpData> futureData = new FutureTask<>(() -> {
            // writeCommands returns only after the reply has been read and queued. Setting the id
            // at this point therefore overwrites any ids that analysis messages recorded during
            // the exchange.
            writeCommands(cmd);
            setLastResponseId(cmd.getId());
            final List<GtpData> data = takeResults();
            if (data.isEmpty()) {
                return null;
            }
            return data.get(0);
        });
        return futureData;
    }

    /**
     * Whether the line contains an lz-analyze or kata-analyze command.
     *
     * @param line line
     * @return true if the line contains an analysis command
     */
    private static boolean isAnalysisLine(final String line) {
        return line != null && (line.contains("lz-analyze")
            || line.contains("kata-analyze"));
    }

    private ExecutorService getCachedExecutor() {
        if (cachedExecutor == null || cachedExecutor.isShutdown()) {
            cachedExecutor = Executors.newCachedThreadPool();
        }
        return cachedExecutor;
    }

    private ExecutorService getSingleExecutor() {
        if (singleExecutor == null || singleExecutor.isShutdown()) {
            singleExecutor = Executors.newSingleThreadExecutor();
        }
        return singleExecutor;
    }

    private List<GtpData> takeResults() throws InterruptedException {
        return resultQueue.take();
    }

    /**
     * Sends the commands to the server as a JSON object with
     * "name", "key" and a "data" array of {"cmd": ...} entries.
     *
     * @param commands commands
     * @throws IOException exception
     */
    private void writeCommands(final GtpCommand... commands) throws IOException {

        final var obj = new JSONObject();
        final var data = new JSONArray();

        obj.put("name", getName());
        obj.put("key", key);
        obj.put("data", data);

        for (GtpCommand cmd : commands) {
            final var cmdObject = new JSONObject();
            // Each command passes through the inherited prepareCommand before it is serialized.
            // The JSONArray keeps the order of the arguments, so two commands become two {"cmd":
            // ...} entries in the same order.
            cmd = prepareCommand(cmd);
            cmdObject.put("cmd", cmd.toString());
            data.put(cmdObject);
        }

        final var jsonStr = obj.toString();

        sendJson(jsonStr);
    }

    private void sendJson(final String json) throws IOException {
        // Each request uses a fresh blocking connection, which the try-with-resources statement
        // closes after the reply has been handled.
        try (final SocketChannel channel = SocketChannel.open(new InetSocketAddress(host, port))) {
            final ByteBuffer buf = ByteBuffer.wrap(json.getBytes(StandardCharsets.UTF_8));
            channel.write(buf);
            // Half-closing tells the server the request is complete while leaving the channel
            // readable for the reply.
            channel.shutdownOutput();
            readResponse(channel);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    private void readResponse(final SocketChannel channel) throws IOException, InterruptedException {
        final ByteBuffer buf = ByteBuffer.allocate(BUFFER_SIZE);
        final StringBuilder sb = new StringBuilder(BUFFER_SIZE / 2);
        final CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
        final CharBuffer chars = CharBuffer.allocate(BUFFER_SIZE);
        // On a blocking channel, read waits for data and returns -1 once the server closes, which
        // ends the loop.
        while (channel.read(buf) > 0) {
            buf.flip();
            // Passing false for end of input keeps an incomplete multi-byte sequence in buf. For
            // example, a 3-byte character with only 2 bytes received stays put, and compact moves
            // those bytes to the front so the next read can complete it.
            decoder.decode(buf, chars, false);
            chars.flip();
            sb.append(chars);
            chars.clear();
            buf.compact();

            // Analysis messages share the stream with the final response, one a line. Only a
            // whole line ending in "}" and mentioning "analyzer" is tried as JSON.
            int end;
            while ((end = sb.indexOf("\n")) >= 0) {
                final var text = sb.substring(0, end);
                sb.delete(0, end + 1);
                // Every newline-terminated line is taken out of the builder, even if it is
                // skipped. The final response must therefore arrive without a trailing newline: a
                // reply sent as "{...}\n" without "analyzer" in it would be discarded here and end
                // up as an empty result.
                if (!text.endsWith("}") || !text.contains("analyzer")) {
                    continue;
                }
                try {
                    final JSONObject obj = new JSONObject(text);
                    if (obj.has("id") && obj.has("analyzer") && obj.has("info")) {
                        final String info = obj.getString("info");
                        final int commandId = obj.getInt("id");
                        // The last response id is recorded even for analysis messages whose id
                        // does not match the current command.
                        setLastResponseId(commandId);

                        // Only analysis for the most recent command reaches listeners. If the
                        // counter is 7 and a message carries id 6, it is logged and dropped.
                        if (commandId == getCommandCounter()) {
                            getListeners().stream()
                                    .filter(Objects::nonNull)
                                    .forEach(listener -> listener.onRead(info));
                        } else {
                            LOGGER.info("Ignore analyze info. Command ID not match: "
                                    + getCommandCounter() + "(command) != "
                                    + commandId + "(response)");
                        }
                    }
                } catch (JSONException e) {
                    LOGGER.warning(e.getMessage());
                }
            }
        }

        // Whatever remains after the server closes is the final response (none after a stream).
        // Invalid text throws JSONException, which is unchecked and propagates out of sendJson.
        final JSONObject obj = sb.length() > 0 ? new JSONObject(sb.toString()) : new JSONObject();
        handleResponse(obj);
    }

    private void handleResponse(final JSONObject obj) throws InterruptedException {
        // Every element needs both "cmd" and "resp" strings. If the second of three entries lacks
        // "resp", the JSONException stops the loop, is logged, and the list keeps just the first
        // entry.
        final List<GtpData> data = new ArrayList<>();

        try {
            if (obj.has("data")) {
                final JSONArray arr = obj.getJSONArray("data");
                for (int i = 0; i < arr.length(); i++) {
                    final JSONObject element = arr.getJSONObject(i);
                    data.add(new GtpData(
                            GtpCommand.parse(element.getString("cmd")),
                            GtpResponse.parse(element.getString("resp"))));
                }
            }

            if (obj.has("log")) {
                final String[] logLines = obj.getString("log").split("\\n");
                for (final String line : logLines) {
                    getListeners().forEach(listener -> listener.onError(line));
                }
            }

        } catch (JSONException e) {
            LOGGER.warning(e.getMessage());
        }

        // JSON errors are caught above, so a partial or empty list is still queued here. A waiting
        // takeResults is therefore not left blocked by a reply that failed to parse.
        resultQueue.put(data);
    }

    @Override
    public void reset() {
        LOGGER.info("shutdown");

        // task.run executes the clear on the calling thread and blocks until the server answers.
        // FutureTask stores any failure inside the task instead of throwing it, so reset continues
        // either way.
        if (started) {
            // Ask server clear.
            final FutureTask<GtpData> task = createCommandTask(GtpCommand.parse("clear_board"));
            task.run();
        }

        started = false;
        analyzing = false;

        if ((singleExecutor != null)
                && !singleExecutor.isShutdown()) {
            // Each executor gets up to 1000 ms to finish its queued tasks before running tasks are
            // interrupted.
            ExecutorUtils.shutdownExecutor(singleExecutor, 1000);
            // Cleared so submitCommand builds a fresh executor on the next use.
            singleExecutor = null;
        }

        if ((cachedExecutor != null)
                && !cachedExecutor.isShutdown()) {
            ExecutorUtils.shutdownExecutor(cachedExecutor, 1000);
            cachedExecutor = null;
        }

        super.reset();
    }

    @Override
    public final boolean isRunning() {
        return started;
    }

    @Override
    public final boolean isLongTimeoutEngine() {
        // Matching is case-sensitive. Only the first three checks can return false; every other
        // name returns true.
        final var n = getName();

        if (n.contains("Leela") && n.contains("Zero")) {
            return false;
        }

        if (n.contains("AQ")) {
            return false;
        }
        if (n.contains("PhoenixGo")) {
            return false;
        }

        if (n.contains("Leela")) {
            return true;
        }
        if (n.contains("GNU Go")) {
            return true;
        }
        if (n.contains("Fuego")) {
            return true;
        }

        return true;
    }

    private String getKey() {
        return key;
    }

    private void setKey(final String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return "GtpRemoteEngine [" + host + ":" + port + "]";
    }

    @Override
    protected final String getDefaultName() {
        return "RemoteEngine";
    }
}
