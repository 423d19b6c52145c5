/*
 * Shuts down an executor in two phases: a graceful shutdown that lets queued and running tasks
 * finish, then a forced one if they outlast the wait.
 */
package net.calvavio.gtp.engine;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public final class ExecutorUtils {

    /**
     * Shut down Executor gracefully.
     *
     * @param executor            executor
     * @param awaitMilliSeconds   await time for termination
     */
    public static void shutdownExecutor(final ExecutorService executor,
            final int awaitMilliSeconds) {

        // Null or already shut-down executors are left alone, so calling this twice on the same
        // executor is harmless.
        if (executor == null) {
            return;
        }
        if (executor.isShutdown()) {
            return;
        }

        Logger.getGlobal().info("Shutdown " + executor);
        executor.shutdown();

        try {
            // With a wait of 0, awaitTermination returns at once, so any executor that has not
            // already finished is forced with shutdownNow, which interrupts running tasks.
            if (!executor.awaitTermination(awaitMilliSeconds, TimeUnit.MILLISECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            // The forced shutdown still happens when the waiting thread is interrupted, and the
            // interrupt flag is restored for the caller.
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Shutdown ExecutorService.
     *
     * @param executor            executor
     * @param awaitMilliSeconds   await time for termination
     * @param runnable            not used
     */
    private static void shutdownExecutorWithRunnable(final ExecutorService executor,
            final int awaitMilliSeconds, final Runnable runnable) {

        if (executor == null) {
            return;
        }
        if (executor.isShutdown()) {
            return;
        }

        Logger.getGlobal().info("Shutdown " + executor);
        executor.shutdown();

        try {
            if (!executor.awaitTermination(awaitMilliSeconds, TimeUnit.MILLISECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }
}
