package net.calvavio.gtp.engine;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.calvavio.gtp.GtpCommand;
import net.calvavio.gtp.GtpCommander;
import net.calvavio.gtp.GtpData;
import net.calvavio.gtp.GtpExecutionException;

/**
 * Common interface for Gtp Engine.
 */
public interface GtpEngine extends GtpCommander {

    /**
     * RemoteEngine always reports true here.
     */
    boolean isComputer();

    /**
     * Start this GtpEngine.
     *
     * @throws IOException an exception
     */
    void start() throws IOException;

    /**
     * The returned Future completes once the response to this command has been read.
     */
    Future<GtpData> submitCommand(GtpCommand cmd);

    Future<GtpData> submit(String cmd);

    List<String> executeCommand(GtpCommand cmd) throws GtpExecutionException;

    List<String> executeCommandWithTimeout(GtpCommand cmd,
        long timeout, TimeUnit unit) throws GtpExecutionException;

    List<String> executeRaw(String raw) throws GtpExecutionException;

    List<String> executeRawWithTimeout(String raw, long timeout, TimeUnit unit)
            throws GtpExecutionException;

    /**
     * RemoteEngine sends the whole list in one request and returns the result list the server
     * sends back.
     */
    List<GtpData> executeAll(List<GtpCommand> commands) throws GtpExecutionException;

    /**
     * Reset this engine.
     */
    void reset();

    boolean isRunning();

    String getName();

    void setName(String name);

    boolean supportsCommand(String cmd);

    Set<EngineListener> getListeners();

    /**
     * Registered listeners get every written line, read line and error line.
     */
    void addListener(EngineListener engineListener);

    void removeListener(EngineListener engineListener);

    /**
     * RemoteEngine forwards streamed analysis only when its id equals this counter.
     */
    int getCommandCounter();

    /**
     * RemoteEngine updates this both when a command is sent and when analysis output arrives.
     */
    int getLastResponseId();

    void setLastResponseId(int lastResponseId);

    boolean isLongTimeoutEngine();

    /**
     * Whether this engine plays on boards smaller than 19x19.
     */
    default boolean supportsSmallBoard() {
        return true;
    }

    /**
     * Whether a human player is to answer the pending command (see GtpHumanPlayer).
     */
    default boolean isHumanTurn() {
        return false;
    }
}
