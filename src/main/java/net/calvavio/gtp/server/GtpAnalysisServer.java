/*
 * Bridges socket clients to a local GTP engine. Ordinary lines go through processRequest, which
 * blocks until the engine answers and writes one response back. Lines containing lz-analyze or
 * kata-analyze go through streamAnalysis, which submits without waiting and lets ReadHandler write
 * each engine output line to the channel held in channel2. Engine errors are printed to standard
 * output by ErrorHandler.
 */
package net.calvavio.gtp.server;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import net.calvavio.gtp.GtpCommand;
import net.calvavio.gtp.GtpData;
import net.calvavio.gtp.engine.EmptyEngineListener;
import net.calvavio.gtp.engine.EngineListener;
import net.calvavio.gtp.engine.GtpLocalProcessEngine;

/**
 * A server that listens on a given port and passes received commands
 * to the engine. Analysis requests are forwarded to the
 * engine, and output is passed back to the connected client immediately.
 */
public class GtpAnalysisServer extends AbstractEngineServer {
  /**
   * Command names that accepts rejects even when the engine supports them.
   */
  private static final List<String> ignoredCommands = new ArrayList<>();
  static {
    ignoredCommands.addAll(Arrays.asList("loadsgf"));
  }
  private final EngineListener readListener = new ReadHandler();
  private final ErrorHandler errorListener = new ErrorHandler();
  /**
   * Channel that ReadHandler writes streamed output to; streamAnalysis and readRequest overwrite
   * it, so a newer analysis request redirects output away from any earlier client.
   */
  private SocketChannel channel2;

  /**
   * Creates a server bound to the given port.
   *
   * @param port number of port to bind onto
   * @param e    engine to connect to
   */
  public GtpAnalysisServer(final int port, final GtpLocalProcessEngine e) {
    super(port, e);
  }

  @Override
  public final void start() throws IOException {
    // The engine is started and the error listener attached before the base server starts, so
    // errors are reported from the first request on.
    getEngine().start();
    getEngine().addListener(errorListener);
    super.start();
  }

  @Override
  public void close() throws IOException {
    super.close();
    getEngine().removeListener(errorListener);
    getEngine().reset();
  }

  @Override
  protected void processRequest(final SocketChannel channel, final String gtpLine) throws IOException {
    String response;
    try {
      // Blocks on the future until the engine answers; the result is cast to GtpData, so any other
      // result type ends in the catch below.
      response = ((GtpData) getEngine().submit(gtpLine).get()).getResponse().toString();
    } catch (final Exception e) {
      // Any failure, interruption included, still sends the client a single "?" reply instead of
      // leaving it waiting.
      response = "?";
      final Logger l = Logger.getGlobal();
      l.warning(gtpLine + " failed. " + e.getMessage());
    }
    logger.info(response);
    writeResponse(channel, response);
  }

  @Override
  protected boolean isAnalyzeRequest(final String gtpLine) {
    if (gtpLine == null) {
      return false;
    }
    // A substring match, so either name appearing anywhere in the line, for example in an
    // argument, also counts as an analysis request.
    if (!gtpLine.contains("lz-analyze") && !gtpLine.contains("kata-analyze")) {
      return false;
    }
    return true;
  }

  @Override
  protected EngineListener getListener() {
    return readListener;
  }

  @Override
  protected void streamAnalysis(final SocketChannel channel, final String gtpLine) {
    channel2 = channel;
    final GtpCommand cmd = GtpCommand.parse(gtpLine);
    // Not awaited; the engine's output comes back line by line through ReadHandler.
    getEngine().submitCommand(cmd);
  }

  protected final boolean accepts(final GtpCommand cmd) {
    final String name = cmd.getName();
    if (!getEngine().supportsCommand(name)) {
      return false;
    }
    if (ignoredCommands.contains(name)) {
      return false;
    }
    return true;
  }

  protected final SocketChannel logRequestEnd() {
    return channel2;
  }

  protected final void readRequest(final SocketChannel channel) {
    channel2 = channel;
  }

  protected void printMessage(final String txt) {
    System.out.println(txt);
  }

  private final class ReadHandler extends EmptyEngineListener {
    private GtpAnalysisServer server = GtpAnalysisServer.this;

    @Override
    public final void onRead(final String line) {
      try {
        // A newline is appended to each engine line; write failures are printed and dropped, so
        // later lines are still attempted.
        server.writeResponse(channel2, line + "\n");
      } catch (final IOException ioe) {
        ioe.printStackTrace();
      }
    }
  }

  private final class ErrorHandler extends EmptyEngineListener {
    private GtpAnalysisServer server = GtpAnalysisServer.this;

    @Override
    public final void onError(final String line) {
      server.printMessage(line);
    }
  }
}
