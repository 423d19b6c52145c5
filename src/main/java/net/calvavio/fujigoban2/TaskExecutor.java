/*
 * Provides a process-wide thread pool behind static methods, creating it lazily on first use. Once
 * the pool has been shut down, the next submission creates a fresh one. Shutdown is delegated to
 * `ClickHandlerController.shutdownExecutor`.
 */
package net.calvavio.fujigoban2;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.calvavio.clickhandler.ClickHandlerController;

/**
 * ThreadPoolExecutorのラッパークラス
 */
public final class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();
    private ThreadPoolExecutor executor;

    private TaskExecutor() {
    }

    /**
     * No core threads, no thread limit and a SynchronousQueue: each task starts a new thread
     * unless one is idle, and idle threads end after 30 seconds.
     */
    private static ThreadPoolExecutor getExecutor() {
        if (INSTANCE.executor == null || INSTANCE.executor.isShutdown()) {
            INSTANCE.executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 30L, TimeUnit.SECONDS, new SynchronousQueue<>());
        }
        return INSTANCE.executor;
    }

    /**
     * Does nothing if no pool exists or it is already shut down. It passes the pool and 1000 to
     * the controller's shutdown helper.
     */
    public static void shutdown() {
        if (INSTANCE.executor != null && !INSTANCE.executor.isShutdown()) {
            ClickHandlerController.shutdownExecutor(INSTANCE.executor, 1000);
        }
    }

    public static void execute(Runnable command) {
        getExecutor().execute(command);
    }

    public static Future<?> submit(Runnable task) {
        return getExecutor().submit(task);
    }

    private static <T> Future<T> submitWithResult(Runnable task, T result) {
        return getExecutor().submit(task, result);
    }

    public static <T> Future<T> submit(Callable<T> task) {
        return getExecutor().submit(task);
    }
}
