/*
 * Runs a GTP engine as a child process and talks to it over stdin and stdout, reading stderr
 * separately. start checks the executable, registers a console listener and launches the process.
 * It then starts three workers that share one single-permit Semaphore and the engine's listener
 * set: a ResponseReader, an ErrorStreamReader, and a CommandWriter that sends queued commands.
 * After that it runs the base checks. Each submitted command gets an ID and a FutureTask on a
 * single-thread executor that waits for the matching response, and only then is it queued for
 * writing. reset cancels the pending task, stops the workers, kills the process and detaches the
 * console listener.
 */
package net.calvavio.gtp.engine;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import net.calvavio.gtp.GtpCommand;
import net.calvavio.gtp.GtpData;
import net.calvavio.gtp.GtpExecutionException;
import net.calvavio.gtp.GtpResponse;

/**
 * ローカルプロセスで動くGTPエンジンの実装です。
 * ローカルのプロセスを起動して、標準入出力を通してコマンドを実行します。
 */
public class GtpLocalProcessEngine extends BaseGtpEngine implements GtpComputerEngine {

    private static final Logger logger = Logger.getLogger(GtpLocalProcessEngine.class.getName());

    /**
     * Prints traffic prefixed with the engine name; attached by start and removed again by reset.
     */
    private final EngineListener listener = new ConsoleListener();

    /** コンストラクタか{@link #setCommand(String...)}を使って設定してください。 */
    private String[] command;

    /**
     * Replaced on each start; reset sets it to null after killing it, which isRunning treats as
     * not running.
     */
    private Process process;

    /**
     * The ResponseReader whose takeResponse feeds each submitted task; reset stops it and sets it
     * to null.
     */
    private ResponseReader inputWriter;

    private ErrorStreamReader errorReader;

    private CommandWriter outputWriter;

    /**
     * A single thread, so response-taking tasks run one at a time in the order they were
     * submitted.
     */
    private ExecutorService executor;

    /**
     * Directory in which getErrorLogFile places the log file; defaults to the current directory.
     */
    private Path workDir = Paths.get(".");

    // 開始したコマンドを保持しておきます。終了時にキャンセルするのに使います。
    private FutureTask<GtpData> pendingTask;

    public GtpLocalProcessEngine() {
    }

    /**
     * コマンドを直接指定してエンジンを生成します。
     * @param command コマンドライン引数
     */
    public GtpLocalProcessEngine(String... command) {
        setCommand(command);
    }

    public final void setCommand(String... command) {
        // null or an empty array is rejected here, so start's own empty check matters only when no
        // command was ever set.
        if (command == null || command.length <= 0) {
            throw new IllegalArgumentException("No program");
        }
        // The caller's array is stored as is, so later changes to it change what start runs.
        this.command = command;
    }

    /**
     * プロセスを開始してコマンドを実行できる状態にします。
     * @throws IOException プロセス作成例外
     */
    @Override
    public final synchronized void start() throws IOException {
        // Synchronized with reset so a start and a shutdown do not interleave; a live process
        // makes start return early, skipping even the base checks.
        if (process != null && process.isAlive()) {
            logger.info("Already started: " + Arrays.toString(command));
            return;
        }
        if (command == null || command.length == 0) {
            throw new IOException("Program is not set.");
        }
        // Only the program path is checked; a relative path is resolved against the JVM's working
        // directory.
        File exeFile = new File(command[0]);
        if (!exeFile.exists()) {
            throw new IOException(exeFile + " doesn't exist.");
        } else if (!exeFile.canExecute()) {
            throw new IOException(exeFile + " is not executable.");
        }
        // コンソールに出力するためのリスナーを登録します。
        setListenerAttached(true);

        // Stops workers and the executor left over from an earlier start that was not reset,
        // before new ones replace them.
        stopWorkers();
        executor = Executors.newSingleThreadExecutor();

        logger.info("Starting " + (command.length > 0 ? command[0] : null) + " "
                + Arrays.toString(command.length > 1 ? Arrays.copyOfRange(command, 1, command.length) : new String[0]));
        ProcessBuilder pb = new ProcessBuilder(command);

        pb.redirectInput(ProcessBuilder.Redirect.PIPE);
        pb.redirectOutput(ProcessBuilder.Redirect.PIPE);

        // エンジンからのエラー出力を別のスレッドで処理します。
        pb.redirectErrorStream(false); // default
        pb.redirectError(ProcessBuilder.Redirect.PIPE);

        process = pb.start();

        // エンジンの入出力を別のスレッドで処理します。
        Semaphore semaphore = new Semaphore(1);

        // All three workers get this one-permit semaphore and the engine's live listener set, so
        // listeners added later still receive output.
        inputWriter = new ResponseReader(process, getListeners(), semaphore);
        inputWriter.start();

        errorReader = new ErrorStreamReader(process, getListeners(), semaphore);
        errorReader.start();

        outputWriter = new CommandWriter(process, getListeners(), semaphore);
        outputWriter.start();

        // The workers are named after they start, with the current getName(), which stays empty
        // until the engine reports its name unless setName was called.
        inputWriter.setName(getName());
        outputWriter.setName(getName());
        errorReader.setName(getName());

        // Catches a process that has already exited before any GTP command is sent.
        checkProcessStarted();

        // Unless already initialized, runs the stream checks in verifyEngine, then name, then
        // list_commands against the new process.
        super.start();
    }

    private void checkProcessStarted() throws IOException {
        // プロセスが終了していれば、再実行して出力を取得します。エラー時にデバッグに使えます。
        if (!process.isAlive()) {
            // Copied before reset, because reset removes every listener.
            List<EngineListener> listeners = new ArrayList<>(getListeners());
            // Tears down the dead process and its workers before the diagnostic second run.
            reset();
            ProcessBuilder pb = new ProcessBuilder(command);
            // Merges stderr into stdout so a single reader captures everything the second run
            // prints.
            pb.redirectErrorStream(true);

            String result = "";
            try {
                Process p = pb.start();
                try (OutputStream stdin = p.getOutputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()))) {

                    StringBuilder output = new StringBuilder();
                    String line;
                    // Reads until the process closes its output, so this blocks for as long as the
                    // second run keeps it open.
                    while ((line = reader.readLine()) != null) {
                        output.append(line);
                        output.append(System.getProperty("line.separator"));
                    }

                    // 出力を直接リスナーに通知します。
                    result = output.toString();
                    listeners.stream().filter(Objects::nonNull).forEach(l -> l.onRead(output.toString()));

                    logger.severe(result);
                    p.waitFor();
                } finally {
                    // Kills the second run if it is still alive, whether reading ended normally or
                    // by exception.
                    if (p.isAlive()) {
                        p.destroyForcibly();
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt is only printed; one of the IOExceptions below is still thrown.
                e.printStackTrace();
            }
            // The captured output, if any, becomes the exception message; otherwise the message
            // shows the command line.
            if (!result.isEmpty()) {
                throw new IOException(result);
            } else {
                throw new IOException("Start [" + String.join(" ", command) + "] failed.");
            }
        }
    }

    private void stopWorkers() {
        if (inputWriter != null) {
            inputWriter.stop();
        }
        if (errorReader != null) {
            errorReader.stop();
        }
        if (outputWriter != null) {
            outputWriter.stop();
        }
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    private void setListenerAttached(boolean attach) {
        if (attach) {
            getListeners().add(listener);
        } else {
            getListeners().remove(listener);
        }
    }

    @Override
    public final void verifyEngine() throws GtpExecutionException {
        // Fails on the first worker whose task has already completed, before any name request is
        // sent.
        if (inputWriter.isFinished()) {
            throw new GtpExecutionException("InputStream is closed.");
        } else if (errorReader.isFinished()) {
            throw new GtpExecutionException("ErrorStream is closed.");
        } else if (outputWriter.isFinished()) {
            throw new GtpExecutionException("OutputStream is closed.");
        }

        super.verifyEngine();
    }

    private File getErrorLogFile() {
        // Example: command[0] engine.exe gives engine-error.log in workDir. Every occurrence of
        // .exe is removed, not only a suffix, and an unparsable path yields null-error.log.
        String filename = "null";
        try {
            Path nameOfExe = Paths.get(command[0]).getFileName();
            if (nameOfExe != null) {
                filename = nameOfExe.toString().replace(".exe", "");
            }
        } catch (InvalidPathException e) {
            e.printStackTrace();
        }

        return new File(workDir.toFile(), filename + "-error.log");
    }

    /**
     * エンジンのプロセスを終了します。
     */
    @Override
    public synchronized void reset() {
        // Runs first, so the listeners and the initialized flag are cleared before the process is
        // stopped.
        super.reset();
        logger.info("Shutdown " + this);
        // Only the most recent task is tracked; earlier tasks still queued on the executor are
        // removed by shutdownNow below without running.
        if (pendingTask != null && !pendingTask.isCancelled()) {
            // 実行中のコマンドをキャンセルします。
            pendingTask.cancel(true);
        }

        if (inputWriter != null) {
            inputWriter.stop();
            inputWriter = null;
        }
        if (errorReader != null) {
            errorReader.stop();
            errorReader = null;
        }
        if (outputWriter != null) {
            outputWriter.stop();
            outputWriter = null;
        }

        // Only a live process gets the grace wait and the forced kill; a process that has already
        // exited keeps its reference.
        if (isRunning()) {
            try {
                // Waits at most 100 ms for the process to exit by itself, then destroys it
                // whatever happened.
                process.waitFor(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                logger.info(e.getMessage());
            } finally {
                process.destroyForcibly();
            }
            process = null;
        }

        if (executor != null) {
            executor.shutdownNow();
        }

        setListenerAttached(false);
    }

    /**
     * コマンドの応答が得られるまで、返り値の{@code Future}でブロックされます。
     */
    @Override
    public final Future<GtpData> submitCommand(GtpCommand cmd) {
        // コマンドにID番号を設定します。
        GtpCommand cmd2 = prepareCommand(cmd);

        // Runs on the single executor thread: it sets analysis mode, records the expected ID, then
        // blocks in takeResponse until the reader delivers a response.
        pendingTask = new FutureTask<>(() -> {
            // 長考するコマンドは切り替えます。
            inputWriter.setAnalyzing(isAnalyzeCommand(cmd2));
            // コマンドのレスポンスを受け取ります。書き込みと読み込みは非同期です。
            setLastResponseId(cmd2.getId());

            GtpResponse resp = inputWriter.takeResponse();
            // A response with ID 0 or less is accepted without comparison; otherwise a mismatch
            // fails this Future with an ExecutionException wrapping the IOException.
            if (resp.getId() > 0 && cmd2.getId() != resp.getId()) {
                throw new IOException("Command ID not match: " + cmd2 + "(command) != " + resp.getId() + "(response)");
            }

            return new GtpData(cmd2, resp);
        });
        // タスクはexecutorで実行します。
        executor.submit(pendingTask);
        // The command is queued for writing only after its reading task is submitted. A command
        // that is not queued cancels its task, so the task takes no later response.
        try {
            outputWriter.enqueueCommand(cmd2);
        } catch (IllegalStateException e) {
            pendingTask.cancel(true);
            throw e;
        }

        // Returns the FutureTask itself, so cancel(true) on it interrupts the executor thread
        // while the task runs.
        return pendingTask;
    }

    @Override
    public final boolean isRunning() {
        // Replaces the base flag: this reports whether the process is alive, not whether name was
        // answered.
        return process != null && process.isAlive();
    }

    private Path getWorkDir() {
        return workDir;
    }

    private void setWorkDir(Path logDirectory) throws IOException {
        if (Files.notExists(logDirectory)) {
            Files.createDirectories(logDirectory);
        }
        this.workDir = logDirectory;
    }

    public String loadCommandList() {
        return "";
    }

    public String getProjectUrl() {
        return "";
    }

    @Override
    public final boolean isComputer() {
        return true;
    }

    public boolean isAvailable() {
        return true;
    }

    private String getProgram() {
        if (command.length > 0) {
            return command[0];
        }
        return null;
    }

    private String[] getArguments() {
        if (command.length > 1) {
            return Arrays.copyOfRange(command, 1, command.length);
        }
        return new String[0];
    }

    @Override
    protected String getDefaultName() {
        // エンジンに問い合わせるので不要
        return "";
    }

    @Override
    public String toString() {
        // Shows the command line instead of the engine name, so the failure messages from
        // executeRawWithTimeout name the program.
        return getClass().getSimpleName() + " [" + Arrays.toString(command) + "]";
    }

    /**
     * Writes engine traffic to the console, with commands and responses to standard output and
     * stderr lines to standard error, each prefixed with the engine's current name.
     */
    private final class ConsoleListener implements EngineListener {

        private GtpLocalProcessEngine engine = GtpLocalProcessEngine.this;

        @Override
        public final void onWrite(String commandWithId) {
            System.out.println(getPrefix() + commandWithId);
        }

        @Override
        public final void onRead(String resp) {
            System.out.println(getPrefix() + resp);
        }

        @Override
        public final void onError(String err) {
            // エラーストリームの出力は標準エラー出力に表示します。
            System.err.println(getPrefix() + err);
        }

        private String getPrefix() {
            return "[" + engine.getName() + "] ";
        }
    }
}
