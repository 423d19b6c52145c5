/*
 * Starts a GTP server on a free port in a daemon thread, either the plain text server or the
 * key-guarded JSON server, each in front of a GNU Go process. Each test talks to it over
 * short-lived sockets. The text server answers one command line, while the JSON server answers a
 * batch with a data array of replies plus a log. RemoteEngine is also driven through the JSON
 * server.
 */
package net.calvavio.gtp.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import net.calvavio.gtp.engine.GtpLocalProcessEngine;
import net.calvavio.gtp.engine.RemoteEngine;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The text server, the JSON server with a key, RemoteEngine through it (GNU Go). */
class GtpServerTest {

    static final String GNUGO = "/usr/games/gnugo";

    private Server server;
    private int port;

    @BeforeAll
    static void gnugo() {
        // Because this runs in @BeforeAll, a failed assumption skips every test in the class.
        assumeTrue(new File(GNUGO).canExecute(), "no " + GNUGO);
    }

    private void start(boolean json, String key) throws IOException {
        // Opens and closes a socket on port 0 only to learn a free port number for the server.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        GtpLocalProcessEngine engine = new GtpLocalProcessEngine(GNUGO, "--mode", "gtp");
        server = json ? new JsonServer(port, engine, key) : new GtpAnalysisServer(port, engine);
        Thread t = new Thread(() -> {
            try {
                server.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        // A daemon thread, so a server still blocked in start does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    @AfterEach
    void close() throws Exception {
        server.close();
    }

    /** One request a connection: write, half-close, read to the end; waits for the server to listen. */
    private String send(String request) throws Exception {
        // Retries a refused connection every 100 ms and gives up on the 102nd attempt (i = 101),
        // about ten seconds, since the server thread may not be listening yet.
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket("localhost", port)) {
                socket.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
                // Half-closing marks the end of the request while the input stays open for the
                // reply.
                socket.shutdownOutput();
                return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            } catch (ConnectException e) {
                if (i > 100) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /**
     * Builds {"name":"test","data":[{"cmd":...},...]} and adds the key field only when key is
     * non-null, so a null key tests the missing-key reply.
     */
    private static String batch(String key, String... cmds) {
        JSONObject obj = new JSONObject().put("name", "test").put("data", new JSONArray());
        if (key != null) {
            obj.put("key", key);
        }
        for (String cmd : cmds) {
            obj.getJSONArray("data").put(new JSONObject().put("cmd", cmd));
        }
        return obj.toString();
    }

    @Test
    void textServerAnswersOneLine() throws Exception {
        start(false, "");
        assertTrue(send("boardsize 9\n").startsWith("="));
        // The reply carries a numeric id after "=", and the vertex pattern allows columns A to H
        // and J (GTP skips I) with one digit, as on a 9x9 board.
        assertTrue(send("genmove b\n").matches("=\\d+ [A-HJ]\\d"));
    }

    @Test
    void jsonServerAnswersBatchAndRefusesKey() throws Exception {
        start(true, "secret");
        JSONObject reply = new JSONObject(send(batch("secret", "boardsize 9", "7 genmove b")));
        JSONArray data = reply.getJSONArray("data");
        assertEquals("=", data.getJSONObject(0).getString("resp").substring(0, 1));
        // The id written in the command, 7, comes back in its reply as "=7".
        assertTrue(data.getJSONObject(1).getString("resp").matches("=7 [A-HJ]\\d"));
        assertTrue(reply.has("log"));

        String refused = new JSONObject(send(batch("wrong", "name")))
                .getJSONArray("data").getJSONObject(0).getString("resp");
        assertEquals("? key error", refused);
        String noKey = new JSONObject(send(batch(null, "name")))
                .getJSONArray("data").getJSONObject(0).getString("resp");
        assertEquals("? no key", noKey);
        // a request that is no JSON leaves the server running
        assertEquals("", send("genmove b"));
        assertTrue(send(batch("secret", "name")).contains("GNU Go"));
    }

    @Test
    void remoteEnginePlaysThroughJsonServer() throws Exception {
        start(true, "secret");
        send(batch("secret", "boardsize 9"));
        RemoteEngine engine = new RemoteEngine("localhost", port, "secret");
        engine.start();
        assertTrue(engine.isRunning());
        assertEquals("GNU Go", engine.executeRaw("name").get(0));
        assertNotNull(engine.submit("genmove b").get().getResponse().getVertex());
        assertTrue(engine.submit("play w pass").get().getResponse().isSuccess());
        engine.reset();
    }
}
