/*
 * Implements the GTP engine logic that concrete engines share. The synchronous helpers all go
 * through submit, which parses the text and hands it to the concrete subclass's submitCommand.
 * They then reach executeRawWithTimeout, which waits on the returned Future and turns a missing or
 * unsuccessful response into GtpExecutionException. start asks the engine its name through
 * verifyEngine, which marks the engine initialized, and then fills the supported-command list from
 * list_commands. prepareCommand keeps a running counter so commands that arrive without an ID get
 * one.
 */
package net.calvavio.gtp.engine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Logger;

import net.calvavio.gtp.GtpCommand;
import net.calvavio.gtp.GtpData;
import net.calvavio.gtp.GtpExecutionException;

/**
 * @see GtpEngine
 */
public abstract class BaseGtpEngine implements GtpEngine {

    /**
     * Default wait in seconds for executeRaw and verifyEngine, used unless setTimeout changes it
     * or the instance is a KataGoEngine.
     */
    public static final int TIMEOUT = 30;

    private static final Logger logger = Logger.getLogger(BaseGtpEngine.class.getName());

    // The reader threads go through the listeners while others add and remove theirs.
    private final Set<EngineListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Filled by start from the list_commands reply with empty lines dropped; supportsCommand looks
     * names up here.
     */
    private final List<String> supportedCommands = new ArrayList<>();

    private int mainTime;
    private int byoYomiTime;
    private int byoYomiStones;

    private String name;

    /**
     * Set by verifyEngine after a non-empty name reply and cleared by reset; start skips
     * verifyEngine while it is true.
     */
    private boolean initialized;

    /**
     * Last ID handed out by prepareCommand; it is raised past any explicit ID a caller supplies.
     */
    private int commandCounter;

    /**
     * Stored by setLastResponseId; the local process engine sets it to the ID of the command whose
     * response its task is about to take.
     */
    private int lastResponseId;

    private int timeout = TIMEOUT;

    public BaseGtpEngine() {
        // The subclass's getDefaultName runs here, during superclass construction, before the
        // subclass's own field initializers have run.
        this.name = getDefaultName();
    }

    /**
     * エンジンが使用可能かを確認し、対応しているコマンドの一覧を取得します。
     * @throws IOException 通信例外
     */
    @Override
    public void start() throws IOException {
        // An engine that is already initialized skips the name check but still reloads the command
        // list.
        if (!initialized) {
            try {
                verifyEngine();
            } catch (IOException e) {
                // Resets before rethrowing, so the initialized flag and listeners are cleared
                // along with whatever the subclass's reset releases.
                reset();
                throw e;
            }
        }

        loadSupportedCommands();
    }

    public void verifyEngine() throws GtpExecutionException {
        // Waits up to getTimeout() seconds and takes only the first reply line; an empty line list
        // makes get(0) throw IndexOutOfBoundsException instead.
        String engineName = executeRawWithTimeout("name", getTimeout(), TimeUnit.SECONDS).get(0);
        if (engineName == null || engineName.isEmpty()) {
            throw new GtpExecutionException("Cannot get engine's name.");
        }
        // A name set earlier, for example through setName, takes precedence over the engine's
        // reply; only a null or empty name is replaced.
        if (this.name == null || this.name.isEmpty()) {
            setName(engineName);
        }
        this.initialized = true;
        Logger.getGlobal().info("Test OK");
    }

    private int getTimeout() {
        // KataGoEngine instances get 600 seconds regardless of setTimeout; every other engine uses
        // the timeout field, 30 unless changed.
        if (this instanceof KataGoEngine) {
            return 600;
        }
        return timeout;
    }

    public final void setTimeout(int sec) {
        this.timeout = sec;
    }

    private void loadSupportedCommands() throws GtpExecutionException {
        // Uses the default timeout; a failure here propagates out of start even though initialized
        // is already true.
        executeRaw("list_commands")
                .stream()
                .filter(s -> !s.isEmpty())
                .forEach(supportedCommands::add);
    }

    /**
     * @param command コマンドを名前で指定します。
     * @return 対応しているならtrue
     */
    @Override
    public final boolean supportsCommand(String command) {
        // Exact, case-sensitive match, and false for every command until start has loaded the
        // list.
        return supportedCommands.contains(command);
    }

    /**
     * 接続されていないとしても、エンジン名を返します。
     * @return エンジンの名前
     */
    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final void setName(String name) {
        // null becomes the empty string here, although the constructor stores getDefaultName()
        // without this check.
        if (name == null) {
            name = "";
        }
        this.name = name;
    }

    private int getMainTime() {
        return mainTime;
    }

    private void setMainTime(int mainTime) {
        this.mainTime = mainTime;
    }

    private int getByoYomiTime() {
        return byoYomiTime;
    }

    private void setByoYomiTime(int byoYomiTime) {
        this.byoYomiTime = byoYomiTime;
    }

    private int getByoYomiStones() {
        return byoYomiStones;
    }

    private void setByoYomiStones(int byoYomiStones) {
        this.byoYomiStones = byoYomiStones;
    }

    /**
     * GTPコマンドを順に実行し、結果を待ちます。
     * @param commands ID番号を持つGTPコマンド
     * @return コマンドとレスポンスのペア一覧
     * @throws GtpExecutionException 実行エラー
     */
    @Override
    public List<GtpData> executeAll(List<GtpCommand> commands) throws GtpExecutionException {
        // Commands run strictly one after another: each Future is awaited with no timeout before
        // the next is submitted, and failed responses are added as they are, with no isSuccess
        // check.
        List<GtpData> data = new ArrayList<>();

        for (GtpCommand cmd : commands) {
            try {
                GtpData response = submitCommand(cmd).get();
                data.add(response);
            } catch (InterruptedException | ExecutionException e) {
                // The first wait failure ends the loop, and the pairs gathered so far are not
                // returned.
                throw new GtpExecutionException(e);
            }
        }

        return data;
    }

    @Override
    public final Future<GtpData> submit(String command) {
        // Raw text is parsed into a GtpCommand and handed to the subclass's submitCommand, where
        // IDs are assigned.
        return submitCommand(GtpCommand.parse(command));
    }

    /**
     * コマンドを実行し、レスポンスを返します。
     * @param cmd コマンドリテラル
     * @return レスポンスのリスト
     */
    @Override
    public final List<String> executeCommand(GtpCommand cmd) throws GtpExecutionException {
        // Goes through the command's text form and the raw path, so it shares the default timeout
        // and the failure handling of executeRawWithTimeout.
        return executeRaw(cmd.toString());
    }

    @Override
    public final List<String> executeCommandWithTimeout(GtpCommand cmd, long timeoutLength, TimeUnit timeUnit)
            throws GtpExecutionException {
        return executeRawWithTimeout(cmd.toString(), timeoutLength, timeUnit);
    }

    @Override
    public final List<String> executeRaw(String cmd) throws GtpExecutionException {
        return executeRawWithTimeout(cmd, getTimeout(), TimeUnit.SECONDS);
    }

    @Override
    public final List<String> executeRawWithTimeout(String cmd, long timeoutLength, TimeUnit timeUnit)
            throws GtpExecutionException {
        try {
            // A null Future from submitCommand falls through to the final throw below.
            Future<GtpData> execTask = submit(cmd);
            if (execTask != null) {
                // Blocks the caller for at most the given time; a TimeoutException is wrapped
                // below without cancelling the Future.
                GtpData data = execTask.get(timeoutLength, timeUnit);
                // Missing data, a missing response or a failing isSuccess() check all become
                // GtpExecutionException, with the response text added when there is one.
                if (data == null || data.getResponse() == null || !data.getResponse().isSuccess()) {
                    String resp = data != null && data.getResponse() != null ? data.getResponse().toString() : "";
                    throw new GtpExecutionException(toString() + ": " + cmd + " failed.\n" + resp);
                }
                // Success returns only the response lines, not the command or the response ID.
                return data.getResponse().getLines();
            }
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            // Wait failures keep their cause; the message prefix comes from toString(), which
            // subclasses override.
            throw new GtpExecutionException(toString() + ": " + cmd + " failed.", e);
        }

        // Reached only when submit returned null.
        throw new GtpExecutionException(toString() + ": " + cmd + " failed.");
    }

    @Override
    public final Future<GtpData> protocolVersion() {
        return submit("protocol_version");
    }

    @Override
    public final Future<GtpData> engineName() {
        return submit("name");
    }

    @Override
    public final Future<GtpData> version() {
        return submit("version");
    }

    @Override
    public final Future<GtpData> knownCommand(String commandName) {
        return submit("known_command " + commandName);
    }

    @Override
    public final Future<GtpData> listCommands() {
        return submit("list_commands");
    }

    @Override
    public final Future<GtpData> boardSize(int size) {
        return submit("boardsize " + size);
    }

    @Override
    public final Future<GtpData> clearBoard() {
        return submit("clear_board");
    }

    @Override
    public final Future<GtpData> komi(float komi) {
        // %1.1f keeps one fractional digit, so 6.5f is sent as komi 6.5 whatever the default
        // locale.
        return submit(String.format(Locale.ROOT, "komi %1.1f", komi));
    }

    @Override
    public final Future<GtpData> play(String move) {
        return submit("play " + move);
    }

    @Override
    public final Future<GtpData> genmove(String color) {
        return submit("genmove " + color);
    }

    @Override
    public void reset() {
        // Clears every listener, including ones registered by callers, not only the subclass's
        // own.
        listeners.clear();
        this.initialized = false;
    }

    /**
     * True once the engine has answered name; subclasses with a process or a connection override.
     */
    @Override
    public boolean isRunning() {
        return initialized;
    }

    @Override
    public boolean isLongTimeoutEngine() {
        return true;
    }

    @Override
    public String toString() {
        // Falls back to the identity hash only when name is null, which the constructor allows if
        // getDefaultName returns null.
        String displayName = this.name != null ? this.name : Integer.toHexString(hashCode());
        return getClass().getSimpleName() + " [" + displayName + "]";
    }

    /**
     * Only lz-analyze and kata-analyze count, compared exactly and case-sensitively against getName().
     */
    static boolean isAnalyzeCommand(GtpCommand cmd) {
        return cmd != null
                && cmd.getName() != null
                && ("lz-analyze".equals(cmd.getName())
                || "kata-analyze".equals(cmd.getName()));
    }

    @Override
    public final Set<EngineListener> getListeners() {
        // Returns the live set itself, so additions and removals through it, such as the local
        // engine's console listener, take effect immediately.
        return listeners;
    }

    @Override
    public final void addListener(EngineListener listener) {
        logger.fine("addListener " + listener);
        listeners.add(listener);
    }

    @Override
    public final void removeListener(EngineListener listener) {
        logger.fine("removeListener " + listener);
        listeners.remove(listener);
    }

    @Override
    public final int getCommandCounter() {
        return commandCounter;
    }

    @Override
    public final int getLastResponseId() {
        return lastResponseId;
    }

    @Override
    public final void setLastResponseId(int lastResponseId) {
        this.lastResponseId = lastResponseId;
    }

    /**
     * Mutates and returns the same command. Example: counter 3 and ID 0 give counter 4 and ID 4;
     * counter 4 and an explicit ID 7 leave ID 7, set the counter to 8, and the next unnumbered
     * command gets 9.
     */
    protected final GtpCommand prepareCommand(GtpCommand cmd) {
        if (this instanceof AqEngine) {
            // AqEngine instances always send ID 0 and leave the counter untouched.
            cmd.setId(0);
        } else if (cmd.getId() == 0) {
            commandCounter++;
            cmd.setId(commandCounter);
        } else {
            // 指定済みのIDはそのまま使い、カウンターをその次へ進めます。
            if (commandCounter <= cmd.getId()) {
                commandCounter = cmd.getId() + 1;
            }
        }

        return cmd;
    }

    /**
     * Called from the constructor, so implementations must not rely on subclass fields.
     */
    protected abstract String getDefaultName();
}
