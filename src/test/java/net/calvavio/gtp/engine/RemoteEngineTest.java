/*
 * Runs a one-shot socket server that reads the whole request, writes two newline-ended JSON
 * objects in a single write and then closes. The test checks that RemoteEngine hands each object's
 * info text to listeners, in order. The closed connection ends the stream, and the submitted
 * command's future then completes with null.
 */
package net.calvavio.gtp.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import net.calvavio.gtp.GtpCommand;

import org.junit.jupiter.api.Test;

class RemoteEngineTest {

    @Test
    void readsEveryStreamedObjectAndTheEmptyEnd() throws Exception {
        // Port 0 lets the system choose a free port, which the client learns through getLocalPort.
        try (ServerSocket serverSocket = new ServerSocket(0)) {
            Thread server = new Thread(() -> {
                try (Socket s = serverSocket.accept()) {
                    // readAllBytes returns only when the client ends its output, so the reply is
                    // written after the whole request has arrived.
                    s.getInputStream().readAllBytes();
                    // two stream objects in one write, as JsonServer sends them, then the end
                    s.getOutputStream().write(("{\"id\":1,\"analyzer\":\"lz-analyze\",\"info\":\"=1\"}\n"
                            + "{\"id\":1,\"analyzer\":\"lz-analyze\",\"info\":\"info move D4 visits 3\"}\n")
                            .getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            server.start();

            RemoteEngine engine = new RemoteEngine("localhost", serverSocket.getLocalPort(), "k");
            // A thread-safe list, since listener callbacks may come from a thread other than the
            // test's.
            List<String> read = new CopyOnWriteArrayList<>();
            engine.addListener(new EmptyEngineListener() {
                @Override
                public void onRead(String line) {
                    read.add(line);
                }
            });
            assertNull(engine.submitCommand(GtpCommand.parse("lz-analyze interval 100")).get(10, TimeUnit.SECONDS));
            assertEquals(List.of("=1", "info move D4 visits 3"), read);
            // Waits for the server thread to finish before try-with-resources closes the listening
            // socket.
            server.join();
        }
    }
}
