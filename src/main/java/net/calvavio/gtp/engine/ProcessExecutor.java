/*
 * Runs an external command and returns everything it prints on stdout and stderr as one string,
 * bounded by a timeout. The reading is done by a Callable passed to the subclass's submitTask,
 * which decides where it runs, while the calling thread waits on the returned Future. On timeout
 * the reader is cancelled and the process is killed.
 */
package net.calvavio.gtp.engine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Logger;

public abstract class ProcessExecutor {

    private static final Logger logger = Logger.getLogger(ProcessExecutor.class.getName());

    /**
     * プロセスを作成し、その標準出力を読み取って返します。{@code command}の最初の引数は作成するプロセスの目的のexe、
     * それ以降はexeへの引数です。
     * @param command コマンドライン
     * @return プロセスの出力
     * @throws IOException プロセス作成エラー
     */
    public final String runProcess(List<String> command, long timeoutLength, TimeUnit timeUnit)
            throws IOException, InterruptedException, ExecutionException, TimeoutException {

        // Stderr is merged into stdout so one reader collects all output in order of arrival.
        ProcessBuilder pb = new ProcessBuilder(command);
        // The stdin pipe is left open and nothing is written to it.
        pb.redirectInput(ProcessBuilder.Redirect.PIPE);
        pb.redirectOutput(ProcessBuilder.Redirect.PIPE);
        pb.redirectErrorStream(true);
        Process process = pb.start();

        Process proccessCopy = process;
        Future<String> task = submitTask(() -> {
            StringBuilder sb = new StringBuilder();
            try (BufferedReader br
                         = new BufferedReader(
                    new InputStreamReader(proccessCopy.getInputStream()))) {

                String str;
                // The outer loop reads again while the process is alive, because readLine returns
                // null only at end of stream; an interrupt noticed after a line ends both loops.
                outer:
                do {
                    while ((str = br.readLine()) != null) {
                        sb.append(str).append("\n");

                        if (Thread.currentThread().isInterrupted()) {
                            break outer;
                        }
                    }
                } while (proccessCopy.isAlive());
            } finally {
                // Waits up to 100 ms and then force-kills the process, even after a normal exit.
                if (proccessCopy != null) {
                    try {
                        proccessCopy.waitFor(100, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        logger.info(e.getMessage());
                    } finally {
                        proccessCopy.destroyForcibly();
                    }
                }
            }

            return sb.toString();

        });

        try {
            // The timeout bounds only this wait on the reading task.
            return task.get(timeoutLength, timeUnit);
        } catch (TimeoutException e) {
            // On timeout the reader is cancelled with interrupt and the process killed before the
            // TimeoutException is rethrown; InterruptedException and ExecutionException leave both
            // as they are.
            task.cancel(true);
            process.destroyForcibly();
            throw e;
        }
    }

    /**
     * The returned Future must honour cancel(true) for the timeout path to interrupt the reader.
     */
    protected abstract Future<String> submitTask(Callable<String> task);

    private static Callable<String> readOutputTask(Process process) {
        return () -> {
            StringBuilder sb = new StringBuilder();
            try (BufferedReader br
                         = new BufferedReader(
                    new InputStreamReader(process.getInputStream()))) {

                String str;
                outer:
                while (process.isAlive()) {
                    while ((str = br.readLine()) != null) {
                        sb.append(str).append("\n");

                        if (Thread.currentThread().isInterrupted()) {
                            break outer;
                        }
                    }
                }
            } finally {
                if (process != null) {
                    try {
                        process.waitFor(100, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        logger.info(e.getMessage());
                    } finally {
                        process.destroyForcibly();
                    }
                }
            }

            return sb.toString();
        };
    }
}
