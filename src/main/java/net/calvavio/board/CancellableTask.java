/*
 * Contract for querying and cancelling a background task.
 */
package net.calvavio.board;

public interface CancellableTask {

	boolean isFinished();

	boolean cancel(boolean mayInterrupt);

	boolean isRunning();

}
