/*
 * Runs repeated single-command analysis on a background JavaFX Task. For each position it sends
 * the position, submits the engine command and waits for the answer, then passes the result to the
 * hint handler on the FX thread. After the thinking time it undoes the engine's move, or clears
 * the board, and resends the position. The loop runs until cancellation or until no current node
 * remains. The engine listener is added when the task starts and removed in every end state.
 */
package net.calvavio.fujigoban2.computer;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.concurrent.Task;

import net.calvavio.fujigoban2.fxml_controller.PonderController;
import net.calvavio.gtp.GtpData;
import net.calvavio.gtp.Vertex;
import net.calvavio.sgf.Node;

public class PonderService extends AbstractPonderService {
	public PonderService(PonderController ctrl) {
		super(ctrl);
	}

	@Override
	protected Task<GtpData> createTask() {
		return new Task<GtpData>() {
			private GtpData runPonder() throws Exception {
				addListener();

				sendCurrentPosition();
				while (!isCancelled() && getCurrentNode() != null) {
					try {
						long start = System.currentTimeMillis();

						Node n = getCurrentNode();
						Future<GtpData> genMoveFuture = getEngine().submitCommand(getCommand());
						GtpData data = genMoveFuture.get();

						generateMove();

						if (data.getResponse() == null || !data.getResponse().isSuccess()) {
							reportFailure(data.getCommand(), data.getResponse());
							break;
						}

						// Results are shown only if the user stayed on the same node while the
						// engine worked; otherwise the loop goes straight on to undo and resend
						// for the new node.
						if (n == getCurrentNode()) {
							Platform.runLater(() -> getHintHandler().setLog(buildRequest(data)));

							sleepWhileUnchanged(start, n);
						}

						Vertex best = data.getResponse().getVertex();
						// Take back a real move (not a pass or resignation)
						if (best != null && !best.isPass() && !best.isResign()) {
							undoOrPass();
						}
						sendCurrentPosition();
					} catch (Exception e) {
						e.printStackTrace();
						Logger.getGlobal().warning(e.getMessage());
						break;
					}
				}

				// Runs on the worker thread after any exit from the loop, including a failed
				// response or an exception.
				getHintHandler().setEnabled(false);
				return null;
			}

			@Override
			protected GtpData call() throws Exception {
				return runPonder();
			}
		};
	}

	@Override
	protected void succeeded() {
		super.succeeded();
		removeListener();
	}

	@Override
	protected void cancelled() {
		super.cancelled();
		removeListener();
	}

	@Override
	protected void failed() {
		super.failed();
		removeListener();
	}

	/**
	 * Waits out the rest of the thinking time in 500 ms steps and returns early once the node
	 * changes. For example, 5 thinking seconds with 1,200 ms already spent waits at most 3,800 ms.
	 */
	private void sleepWhileUnchanged(long start, Node n) {
		long time = System.currentTimeMillis() - start;
		long sleep = Math.max(0, getThinkingSeconds() * 1000 - time);
		long sleepUntil = System.currentTimeMillis() + sleep;
		while (n == getCurrentNode() && System.currentTimeMillis() < sleepUntil) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				// Restores the interruption and stops waiting.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	private void undoOrPass() throws InterruptedException, ExecutionException {
		if (isUndoSupported()) {
			getEngine().submit("undo").get();
		} else {
			getEngine().clearBoard().get();
		}
	}
}
