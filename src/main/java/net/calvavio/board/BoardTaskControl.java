package net.calvavio.board;

/*
 * Start, stop and pause control of a background task.
 */
public interface BoardTaskControl {

	/**
	 * Stopped and paused are queried as separate states.
	 */
	public void start();

	public boolean isStopped();

	public boolean isPaused();

	public void pause();

	public void resume();

}
