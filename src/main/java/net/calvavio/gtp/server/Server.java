/*
 * A socket server: start runs it, handleClient serves one accepted connection.
 */
package net.calvavio.gtp.server;

import java.io.IOException;
import java.nio.channels.SocketChannel;

public interface Server extends AutoCloseable {
    void start() throws IOException;
    void handleClient(SocketChannel channel) throws IOException;
}
