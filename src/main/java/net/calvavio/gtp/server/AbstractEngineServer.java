/*
 * Runs one local GTP engine behind a socket server and sends each request down one of two paths.
 * An analysis request keeps its connection open, hooks the subclass listener onto the engine and
 * hands control to streamAnalysis; any other request detaches that listener, runs processRequest
 * while holding a fair one-permit semaphore and then closes the client. Only one streaming
 * connection is kept, because every new request first closes the previous one.
 */
package net.calvavio.gtp.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Semaphore;

import net.calvavio.gtp.engine.EngineListener;
import net.calvavio.gtp.engine.GtpLocalProcessEngine;

public abstract class AbstractEngineServer extends AbstractServer {
    private GtpLocalProcessEngine engine;
    private final Semaphore semaphore;
    private SocketChannel channel;

    private static final int BUFFER_SIZE = 1024;
    private static final int MAX_DATA_SIZE = 100 * 1024;

    public AbstractEngineServer(int port, GtpLocalProcessEngine engine) {
        super(port);
        this.semaphore = new Semaphore(1, true);
        this.engine = engine;
    }

    @Override
    public final void handleClient(SocketChannel client) throws IOException {
        String text = readRequest(client);
        logger.info(text);

        if (channel != null && channel.isOpen()) {
            channel.close();
        }

        if (isAnalyzeRequest(text)) {
            channel = client;
            engine.addListener(getListener());
            streamAnalysis(client, text);
            return;
        }

        engine.removeListener(getListener());

        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            client.close();
            return;
        }
        try {
            processRequest(client, text);
        } finally {
            semaphore.release();
            client.close();
        }
    }

    private static String readRequest(SocketChannel client) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int total = 0;
        // The accepted channel is in blocking mode, so each read waits for data and the loop
        // normally ends at end of stream, when the client closes its sending side.
        while (client.read(buffer) > 0) {
            int currentDataSize = BUFFER_SIZE - buffer.remaining();
            total += currentDataSize;
            buffer.flip();
            bytes.write(buffer.array(), 0, buffer.limit());
            buffer.clear();
            // The limit is checked after each chunk: 100 full 1024-byte reads reach exactly 102400
            // bytes and pass, and the 101st raises the total to 103424 and fails.
            if (total > MAX_DATA_SIZE) {
                throw new IOException("Too large data");
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    protected static void writeResponse(SocketChannel client, String response) throws IOException {
        // Nothing is written for a missing or closed client, or for a null or empty response.
        if (client == null || !client.isOpen()) {
            return;
        }
        if (response == null || response.isEmpty()) {
            return;
        }
        ByteBuffer writeBuffer = ByteBuffer.wrap(response.getBytes(StandardCharsets.UTF_8));
        client.write(writeBuffer);
    }

    protected final GtpLocalProcessEngine getEngine() {
        return engine;
    }

    private void removeListener() {
        engine.removeListener(getListener());
    }

    protected abstract void processRequest(SocketChannel client, String requestText) throws IOException;

    protected abstract void streamAnalysis(SocketChannel client, String requestText);

    protected abstract boolean isAnalyzeRequest(String requestText);

    protected abstract EngineListener getListener();
}
