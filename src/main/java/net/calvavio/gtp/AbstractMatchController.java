/*
 * Runs one game between two GTP engines. startMatch stores both engines, starts them and sends
 * setup, handicap, komi and extra commands, waiting for each reply. run then drives play through
 * the single pendingResponse future: each completed future is logged and dispatched on its command
 * name, and the handlers store the next submitted command back into that field. blackTurn,
 * consecutivePasses and active are shared by these handlers. Listeners receive setup events, turn
 * messages and every logged exchange. Subclasses supply handling of other responses and the lookup
 * of message text.
 */
package net.calvavio.gtp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;
import net.calvavio.gtp.engine.GtpEngine;

public abstract class AbstractMatchController implements MatchController {

	private static final Logger logger = Logger.getLogger(AbstractMatchController.class.getName());

	/**
	 * Receives each response whose command is not genmove, play or final_score. An
	 * ExecutionException thrown here is caught by run and ends the match.
	 */
	protected abstract void onResponse(final GtpCommand command, final GtpResponse response)
			throws ExecutionException;

	/**
	 * Maps a message key to the text used in broadcast messages, such as the turn announcement.
	 */
	protected abstract String localize(String key);

	private final static int maxHandicapStones = 9;

	/**
	 * Listeners are notified in insertion order and are all dropped once the match becomes
	 * inactive.
	 */
	private final List<GtpListener> listeners = new ArrayList<>();
	private boolean active;
	private boolean blackTurn;
	private int consecutivePasses;
	private int commandCounter;
	private GtpEngine blackEngine;
	private GtpEngine whiteEngine;
	/**
	 * The command that run waits on next. requestMove, handleGenmove and handlePlay replace it.
	 */
	private Future<GtpData> pendingResponse;

	@Override
	public final void startMatch(final Match match) throws IOException {
		// The engines must be assigned first, because the send helpers label each exchange by
		// comparing against blackEngine.
		blackEngine = match.getBlackPlayer();
		whiteEngine = match.getWhitePlayer();

		listeners.forEach(GtpListener::setupStarted);

		blackEngine.start();
		whiteEngine.start();

		listeners.forEach(l -> l.setBlackName(blackEngine.getName()));
		listeners.forEach(l -> l.setWhiteName(whiteEngine.getName()));

		// The order is getSetupCommands() to both engines, then handicap, then komi, then
		// getExtraCommands(), so those commands are sent after the handicap stones are set.
		sendCommands(blackEngine, match.getSetupCommands());
		sendCommands(whiteEngine, match.getSetupCommands());
		setupHandicap(match);
		sendKomi(match);
		sendCommands(blackEngine, match.getExtraCommands());
		sendCommands(whiteEngine, match.getExtraCommands());

		listeners.forEach(GtpListener::setupFinished);

		blackTurn = match.isBlackToMove();
	}

	private void sendCommands(final GtpEngine engine, final List<GtpCommand> commands)
			throws GtpExecutionException {
		final List<GtpData> results = engine.executeAll(commands);
		results.forEach(p -> {
			final GtpCommand cmd = p.getCommand();
			final GtpResponse resp = p.getResponse();
			// An identity comparison picks the Black or White label for the exchange.
			logExchange(blackEngine == engine, cmd, resp);
		});
	}

	private void setupHandicap(final Match match) throws GtpExecutionException {
		// Handicap is sent only when isKeepBoard() is false and the type is FIXED. sendKomi skips
		// on the same flag.
		if (!match.isKeepBoard() && match.getHandicapType() == Match.Handicap.FIXED) {
			placeHandicap(match);
		}
	}

	private void broadcast(final String message) {
		listeners.forEach(l -> l.printMessage(message));
	}

	/**
	 * Fewer than two stones sends nothing. More than nine stones, or a board under 7, raises
	 * GtpExecutionException before any command goes out. The placement goes only to engines that
	 * are computers, and each call waits for its reply.
	 */
	private void placeHandicap(final Match match) throws GtpExecutionException {
		final Match.Handicap handicapType = match.getHandicapType();
		final int boardSize = match.getBoardSize();
		final boolean blackIsHuman = !match.getBlackPlayer().isComputer();

		final int stones = match.getHandicap();
		if (stones < 2)
			return;
		if (stones > maxHandicapStones)
			throw new GtpExecutionException("too many handicap stones: " + stones);
		if (boardSize < 7)
			throw new GtpExecutionException("too many handicap stones: " + stones);

		// For a 19 board and 2 stones this yields "D4 Q16".
		final String vertices = HandicapPlacer.getInstance().buildPlacement(boardSize, stones,
				blackIsHuman);

		GtpCommand cmd;
		if (handicapType == Match.Handicap.FIXED)
			cmd = new GtpCommand("set_free_handicap", vertices);
		else
			cmd = new GtpCommand("place_free_handicap", stones + "");

		try {
			if (blackEngine.isComputer()) {
				final GtpResponse resp = blackEngine.submitCommand(cmd).get().getResponse();
				logExchange(true, cmd, resp);
			}
			if (whiteEngine.isComputer()) {
				final GtpResponse resp = whiteEngine.submitCommand(cmd).get().getResponse();
				logExchange(false, cmd, resp);
			}
		} catch (final InterruptedException | ExecutionException e) {
			throw new GtpExecutionException(e);
		}
	}

	private void sendKomi(final Match match) throws GtpExecutionException {
		if (match.isKeepBoard())
			return;
		// The same komi command object goes to both engines, black first.
		final GtpCommand cmd = new GtpCommand("komi", String.valueOf(match.getKomi()));
		sendCommand(blackEngine, cmd);
		sendCommand(whiteEngine, cmd);
	}

	private void sendCommand(final GtpEngine engine, final GtpCommand cmd)
			throws GtpExecutionException {
		try {
			final GtpResponse resp = engine.submitCommand(cmd).get().getResponse();
			logExchange(blackEngine == engine, cmd, resp);
		} catch (final InterruptedException | ExecutionException e) {
			throw new GtpExecutionException(e);
		}
	}

	/**
	 * startMatch must run first, since this dereferences both engines. The loop ends when active
	 * turns false or either engine stops running, and stop is then called.
	 */
	@Override
	public final void run() {
		setActive(true);
		requestMove();

		while (active && blackEngine.isRunning() && whiteEngine.isRunning()) {
			try {
				GtpData data;
				// Blocks until the outstanding command finishes. An interrupt or an engine failure
				// ends the match instead of propagating.
				data = pendingResponse.get();
				final GtpCommand cmd = data.getCommand();
				final GtpResponse resp = data.getResponse();
				// At this point currentEngine() is the engine the completed command went to,
				// because handleGenmove flips the turn before submitting play.
				logExchange(currentEngine() == blackEngine, cmd, resp);

				if ("genmove".equals(cmd.getName())) {
					handleGenmove(resp);
				} else if ("play".equals(cmd.getName())) {
					handlePlay(cmd, resp);
				} else if ("final_score".equals(cmd.getName())) {
					setActive(false);
				} else {
					onResponse(cmd, resp);
				}
			} catch (InterruptedException | ExecutionException e) {
				logger.log(Level.INFO, e.getMessage(), e);
				setActive(false);
			}
		}
		stop();
	}

	private void logExchange(final boolean black, final GtpCommand cmd,
			final GtpResponse resp) {
		listeners.forEach(l -> l.logExchange(black, cmd.toString(), resp.toString()));
	}

	@Override
	public final void stop() {
		// A computer side gets up to 30 seconds to finish its pending command before being reset.
		// For a human side the pending future is cancelled instead.
		if (pendingResponse != null && pendingResponse.isCancelled() == false) {
			if (currentEngine().isComputer()) {
				try {
					pendingResponse.get(30, TimeUnit.SECONDS);
				} catch (InterruptedException | ExecutionException | TimeoutException e) {
					e.printStackTrace();
				}
			} else {
				pendingResponse.cancel(true);
			}
		}
		quitEngine(blackEngine);
		quitEngine(whiteEngine);
	}

	private static void quitEngine(final GtpEngine engine) {
		// Only running computer engines are reset. Null, human or stopped engines are left alone.
		if (engine != null && engine.isComputer() && engine.isRunning()) {
			engine.reset();
		}
	}

	/**
	 * Traced for black to move and a reply of D4: passes reset to 0, colour "b" is captured, the
	 * turn flips to white, and "play b D4" is submitted to the white engine. A resignation only
	 * clears active, and no further command is sent.
	 */
	protected final void handleGenmove(final GtpResponse resp) throws ExecutionException {
		// A failed genmove pauses for one second, then the same side is asked again.
		if (!resp.isSuccess()) {
			logger.warning("genmove failed: " + resp);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			requestMove();
		} else {
			final Vertex vertex = resp.getVertex();
			if (vertex == null)
				throw new ExecutionException(new GtpExecutionException("genmove failed."));
			else if (vertex.isResign()) {
				setActive(false);
			} else {
				// count consecutive passes
				if (vertex.isPass())
					consecutivePasses++;
				else
					consecutivePasses = 0;
				// The colour must be read before toggleTurn, otherwise play would name the
				// opponent's colour.
				final String currentPlayersColor = currentColor();
				toggleTurn();

				// Play move
				pendingResponse = currentEngine().submitCommand(
					new GtpCommand("play", currentPlayersColor, vertex.toString()));
			}
		}
	}

	/**
	 * When a play is rejected, the turn is flipped back, so the engine that generated the move is
	 * asked for a new one.
	 */
	private void handlePlay(final GtpCommand cmd, final GtpResponse resp)
			throws ExecutionException {
		if (resp == null) {
			throw new ExecutionException(new GtpExecutionException(cmd + " failed."));
		} else if (!resp.isSuccess()) {
			logger.log(Level.WARNING, cmd + " failed.\n" + resp);
			broadcast("[" + cmd + "] " + localize("comp.command.play.failed"));
			toggleTurn();
			requestMove();
		} else {// play succeeded
			// Play continues until two passes in a row. After that, final_score goes to
			// scoringEngine(). With no computer engine, nothing new is submitted and the match ends.
			if (consecutivePasses < 2) {
				requestMove();
			} else {
				if (scoringEngine() != null) {
					// consecutivePasses reaches 2 only after two pass replies with no other move
					// between them, whichever sides played them.
					pendingResponse = scoringEngine().submit("final_score");
				} else {
					setActive(false);
				}
			}
		}
	}

	private void requestMove() {
		// Announces whose turn it is, then asks the side to move for a move in its own colour.
		broadcast(currentEngine().getName() + localize("comp.turn"));
		pendingResponse = currentEngine().submitCommand(genmoveCommand(currentColor()));
	}

	/**
	 * Subclasses may override this to send a different move-generation command for the side to
	 * move.
	 */
	protected GtpCommand genmoveCommand(final String nextColor) {
		return GtpCommand.genmove(nextColor);
	}

	@Override
	public final boolean isFinished() {
		// True only when neither engine is running. One stopped engine alone is not enough.
		return !blackEngine.isRunning() && !whiteEngine.isRunning();
	}

	@Override
	public final void addListener(final GtpListener listener) {
		listeners.add(listener);
	}

	@Override
	public final void removeListener(final GtpListener listener) {
		listeners.remove(listener);
	}

	private GtpEngine currentEngine() {
		return blackTurn ? blackEngine : whiteEngine;
	}

	private String currentColor() {
		return blackTurn ? "b" : "w";
	}

	private void setBlackTurn(final boolean nextTurnBlack) {
		this.blackTurn = nextTurnBlack;
	}

	private void toggleTurn() {
		blackTurn = !blackTurn;
	}

	/**
	 * With two computers, scoring goes to the engine whose turn it is, which after a successful
	 * play is the engine that just received it.
	 */
	private GtpEngine scoringEngine() {
		if (blackEngine.isComputer() && whiteEngine.isComputer()) {
			return "w".equals(currentColor()) ? whiteEngine : blackEngine;
		} else if (blackEngine.isComputer()) {
			return blackEngine;
		} else if (whiteEngine.isComputer()) {
			return whiteEngine;
		}
		return null;
	}

	public final boolean isActive() {
		return active;
	}

	/**
	 * Turning inactive also removes every listener, so later exchanges and messages reach no one.
	 * A call with the current value does nothing.
	 */
	public final void setActive(final boolean newActive) {
		if (active != newActive) {
			this.active = newActive;
			if (!active)
				listeners.clear();
		}
	}

	private int nextCommandId() {
		if (commandCounter == Integer.MAX_VALUE) {
			commandCounter = 0;
		}
		return ++commandCounter;
	}

	/**
	 * Accessors for subclasses. Both return null until startMatch runs.
	 */
	protected final GtpEngine blackEngine() {
		return blackEngine;
	}

	protected final GtpEngine whiteEngine() {
		return whiteEngine;
	}
}
