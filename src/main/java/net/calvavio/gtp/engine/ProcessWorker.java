/*
 * Base for the background workers of one engine process. Each worker owns a single-thread executor
 * created in the constructor; start submits the subclass's createTask and keeps its Future, and
 * stop cancels that Future with interrupt and shuts the executor down. The process, listener set
 * and semaphore passed in are shared with the other workers and exposed to subclasses through the
 * getters.
 */
package net.calvavio.gtp.engine;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.logging.Logger;


/**
 * プロセスの入出力を別スレッドで処理するワーカーの基底クラスです。
 */
public abstract class ProcessWorker {

    private ExecutorService executor;

    /** {@code null}不可 */
    private final Set<EngineListener> listeners;

    private final Semaphore semaphore;

    private final Process process;

    private String name = "";

    private Future<Boolean> task;

    public ProcessWorker(Process process, Set<EngineListener> listeners, Semaphore semaphore) {
        this.process = process;

        // A null listener set becomes an immutable empty set, so subclasses can iterate without
        // null checks.
        if (listeners != null) {
            this.listeners = listeners;
        } else {
            this.listeners = Collections.emptySet();
        }
        this.semaphore = semaphore;

        // One executor per worker, created here rather than in start.
        this.executor = Executors.newSingleThreadExecutor();
    }

    protected abstract Callable<Boolean> createTask();

    public final Future<Boolean> start() {
        Logger.getLogger(getClass().getSimpleName()).info("Start " + getClass().getSimpleName());
        // Only the latest Future is kept, so calling start twice leaves the first task out of
        // reach of stop and isFinished.
        task = this.executor.submit(createTask());
        return task;
    }

    /**
     * Cancels the task with interrupt, then passes the executor to
     * ExecutorUtils.shutdownExecutor with 100.
     */
    public final void stop() {
        Logger.getLogger(getClass().getSimpleName()).info("Stop " + getClass().getSimpleName());
        if (task != null) {
            // 実行中のタスクをキャンセルします。
            task.cancel(true);
        }
        ExecutorUtils.shutdownExecutor(this.executor, 100);
    }

    public final boolean isFinished() {
        // False before start; true once the task has returned, thrown or been cancelled.
        return task != null && task.isDone();
    }

    public final Process getProcess() {
        return process;
    }

    protected final Set<EngineListener> getListeners() {
        return listeners;
    }

    public final Semaphore getSemaphore() {
        return semaphore;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name != null ? name : "";
    }
}
