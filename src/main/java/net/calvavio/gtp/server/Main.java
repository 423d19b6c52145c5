/*
 * Starts a GTP server from the command line: FORMAT, PORT, an optional KEY, then the engine
 * program and its arguments. "text" selects GtpAnalysisServer and any other format JsonServer;
 * start blocks until the server stops, and the engine is reset on the way out whatever happened.
 */
package net.calvavio.gtp.server;

import java.io.File;
import java.util.Arrays;

import net.calvavio.gtp.engine.GtpLocalProcessEngine;

public class Main {
    public static void main(String[] args) {
        if (args.length < 3) {
            String format = "java -jar GtpServer.jar FORMAT(text or json) PORT [KEY] PROGRAM [ARG1] [ARG2]...\n" +
                    "(ex.) java -jar GtpServer.jar json 15864 mykey123 leelaz --gtp -w best-network";
            System.out.println(format);
            System.exit(-1);
        }

        int idx = 0;
        String format = args[idx++];
        int port = Integer.parseInt(args[idx++]);

        // The key is optional: a non-executable third argument is taken as the key
        String key = "";
        File file = new File(args[idx]);
        // canExecute tests the argument as a path from the working directory; in the usage example
        // "mykey123" is no executable file, so it becomes the key and the command starts at
        // "leelaz".
        if (!file.canExecute()) {
            key = args[idx++];
        }

        String[] cmdArray = Arrays.copyOfRange(args, idx, args.length);
        GtpLocalProcessEngine engine = new GtpLocalProcessEngine(cmdArray);

        try {
            final Server server = createServer(format, port, engine, key);
            try {
                server.start();
            } catch (Throwable t) {
                // The server is closed before the failure is rethrown, and an error from close is
                // attached as suppressed instead of replacing it.
                try {
                    server.close();
                } catch (Throwable suppressed) {
                    t.addSuppressed(suppressed);
                }
                throw t;
            }
            server.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            engine.reset();
        }
    }

    private static Server createServer(String format, int port, GtpLocalProcessEngine engine, String key) {
        Server server;
        if ("text".equals(format)) {
            server = new GtpAnalysisServer(port, engine);
        } else {
            server = new JsonServer(port, engine, key);
        }
        return server;
    }

    private static void printUsage() {
        String format = "java -jar GtpServer.jar FORMAT(text or json) PORT [KEY] PROGRAM [ARG1] [ARG2]...\n" +
                "(ex.) java -jar GtpServer.jar json 15864 mykey123 leelaz --gtp -w best-network";
        System.out.println(format);
    }
}
