/*
 * Streams continuous analysis: the background task sends the position and one analysis command,
 * then polls every 500 ms and restarts both when the current node changes. The inner listener
 * throttles the engine's info lines to one per thinking interval. It parses them into candidates
 * and posts them to the observer and hint handler on the FX thread. Each end state waits briefly
 * for the last command, detaches the listener and pings the engine.
 */
package net.calvavio.fujigoban2.computer;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.concurrent.Task;

import net.calvavio.fujigoban2.fxml_controller.PonderController;
import net.calvavio.fujigoban2.gtp.log.CandidateFX;
import net.calvavio.fujigoban2.gtp.log.CandidateFactoryFX;
import net.calvavio.fujigoban2.gtp.log.CandidateListFX;
import net.calvavio.gtp.GtpCommand;
import net.calvavio.gtp.GtpData;
import net.calvavio.gtp.engine.EmptyEngineListener;
import net.calvavio.gtp.log.LogParser;
import net.calvavio.gtp.log.LogParserLzAnalyze2;
import net.calvavio.sgf.Node;

public class PonderServiceLzAnalyze extends AbstractPonderService {
	private final static Logger LOGGER = Logger.getLogger(PonderServiceLzAnalyze.class.getName());

	/**
	 * Node the running analysis command was started for; the listener tags parsed output with it.
	 */
	Node previousNode;

	/**
	 * Time in ms of the last accepted info line; zero lets the next line through at once.
	 */
	long lastUpdateTime;

	final MyAnalyzeListener analyzeListener = new MyAnalyzeListener();

	/**
	 * Future of the latest analysis command, awaited up to 3 s when the service ends.
	 */
	Future<GtpData> analysisFuture;

	private class MyAnalyzeListener extends EmptyEngineListener {
		private PonderServiceLzAnalyze owner = PonderServiceLzAnalyze.this;

		@Override
		public void onRead(String s) {
			long now = System.currentTimeMillis();

			if (!s.startsWith("info"))
				return;

			// Throttle updates to the configured interval
			if (owner.lastUpdateTime + (owner.getThinkingSeconds() * 1000) > now) {
				// Sleeps a tenth of the interval on the calling thread. E.g. getThinkingSeconds() of 2
				// waits 200 ms.
				sleepQuietly(owner.getThinkingSeconds() * 100);
				return;
			}

			// Lines are skipped while the engine's last response id differs from its command
			// counter, that is while a sent command is still unanswered.
			if (owner.getEngine().getCommandCounter() != owner.getEngine().getLastResponseId()) {
				LOGGER.info("Command ID not match: "
						+ owner.getEngine().getCommandCounter() + "(command) != "
						+ owner.getEngine().getLastResponseId() + "(response)");
				sleepQuietly(100);
				return;
			}

			owner.lastUpdateTime = now;

			// The line goes to the parser first, and the board size is set before takeLog builds
			// candidates for the side to move.
			owner.getLogParser().logError(s);
			owner.getLogParser().setBoardSize(owner.getSgf().getBoardSize());
			final CandidateListFX logFX = owner.getLogParser().takeLog(owner.isBlackTurn());

			// Copied into a local so the FX-thread lambda uses the node this line was parsed for,
			// even if the task changes previousNode before the lambda runs.
			final Node node = owner.previousNode;
			Platform.runLater(() -> {
				ComputerGobanGtpObserver obs = owner.getController().getGtpObserver();
				obs.showCandidates(owner.isBlackTurn(), node, logFX, null);
				obs.writeLog(node, logFX, owner.getEngineName(), owner.getCommandName());

				owner.getHintHandler().setEnabled(true);
			});
		}
	}

	public PonderServiceLzAnalyze(PonderController ctrl) {
		super(ctrl);
	}

	@Override
	protected LogParser<CandidateListFX, CandidateFX> createLogParser() {
		return new LogParserLzAnalyze2<>(CandidateFactoryFX.getInstance());
	}

	@Override
	protected Task<GtpData> createTask() {
		return new Task<GtpData>() {
			private GtpData analyze() throws Exception {
				getEngine().addListener(analyzeListener);

				sendCurrentPosition();

				previousNode = getCurrentNode();
				analysisFuture = getEngine().submitCommand(getCommand());
				while (!isCancelled() && getCurrentNode() != null) {
					sleepQuietly(500);

					if (getCurrentNode() != previousNode) {
						sendCurrentPosition();
						previousNode = getCurrentNode();
						lastUpdateTime = 0;
						analysisFuture = getEngine().submitCommand(getCommand());
					}
				}
				return null;
			}

			@Override
			protected GtpData call() throws Exception {
				getEngine().addListener(analyzeListener);

				sendCurrentPosition();

				previousNode = getCurrentNode();
				analysisFuture = getEngine().submitCommand(getCommand());
				while (!isCancelled() && getCurrentNode() != null) {
					sleepQuietly(500);

					// A node change resets lastUpdateTime, so the first info line for the new
					// position is shown without waiting a full interval.
					if (getCurrentNode() != previousNode) {
						sendCurrentPosition();
						previousNode = getCurrentNode();
						lastUpdateTime = 0;
						analysisFuture = getEngine().submitCommand(getCommand());
					}
				}
				return null;
			}
		};
	}

	@Override
	protected void succeeded() {
		super.succeeded();
		awaitAnalysis();
		removeAnalyzeListener();
		pingEngine();
	}

	@Override
	protected void failed() {
		super.failed();
		awaitAnalysis();
		removeAnalyzeListener();
		pingEngine();
	}

	@Override
	protected void cancelled() {
		awaitAnalysis();
		removeAnalyzeListener();
		pingEngine();
		super.cancelled();
	}

	/**
	 * Waits at most 3 s; interruption, failure or timeout is only printed and cleanup goes on.
	 */
	private void awaitAnalysis() {
		try {
			if (analysisFuture != null) {
				analysisFuture.get(3, TimeUnit.SECONDS);
			}
		} catch (InterruptedException | ExecutionException | TimeoutException e) {
			e.printStackTrace();
		}
	}

	private void removeAnalyzeListener() {
		if (getEngine() != null) {
			getEngine().removeListener(analyzeListener);
		}
	}

	String getCommandName() {
		return "lz-analyze";
	}

	@Override
	protected GtpCommand getCommand() {
		return GtpCommand.parse(getCommandName() + " interval 100");
	}
}
