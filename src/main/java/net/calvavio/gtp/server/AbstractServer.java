/*
 * Provides the accept loop for a single-port server. start binds a non-blocking server channel and
 * polls it, sleeping 100 ms when no connection waits and passing each accepted client to
 * handleClient on the same thread, so clients are served one after another. The loop runs until
 * close, which a shutdown hook also calls, closes the channel.
 */
package net.calvavio.gtp.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.logging.Logger;

public abstract class AbstractServer implements Server {
    protected final Logger logger;
    private final int port;
    private ServerSocketChannel serverChannel;

    public AbstractServer(final int port) {
        this.logger = Logger.getLogger(this.getClass().getName());
        this.port = port;

        // The hook lets a JVM shutdown close the channel, which ends the loop in start.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                logger.info("Shutdown hook: close()");
                AbstractServer.this.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }));
    }

    @Override
    public void start() throws IOException {
        // The resource closes the channel when start returns or throws.
        try (
                final ServerSocketChannel serverCh = ServerSocketChannel.open();
        ) {
            serverChannel = serverCh;
            serverCh.configureBlocking(false);
            serverCh.bind(new InetSocketAddress(port));

            logger.info("Opened server channel (port=" + port + ")");

            while (serverCh.isOpen()) {
                SocketChannel client = null;
                try {
                    client = serverCh.accept();
                    if (client != null) {
                        handleClient(client);
                    } else {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    // A failure with one client is logged and that client is closed; the loop then
                    // keeps accepting others.
                    String message = e.getMessage();
                    logger.info(message);
                    if (client != null && client.isOpen()) {
                        client.close();
                    }
                }
            }
        } finally {
            logger.info("Closed server channel (port=" + port + ")");
        }
    }

    @Override
    public void close() throws IOException {
        if (serverChannel != null && serverChannel.isOpen()) {
            serverChannel.close();
        }
    }
}
