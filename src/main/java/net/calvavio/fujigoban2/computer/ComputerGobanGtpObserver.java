/*
 * Turns the GTP traffic between the goban and its black and white engines into changes of the game
 * record, the message pane, the win-rate chart and the candidates table. logExchange parses each
 * command and response, then does all its work on the JavaFX thread through Platform.runLater,
 * choosing by command name. Engine moves go through applyMoveResult, which appends the move or the
 * candidate variations, writes the engine's analysis into the node's C comment between per-engine
 * markers, and shows the candidates. The setupFinished flag, set by setupStarted and setupFinished
 * and cleared when a result is recorded, decides whether play moves are recorded and whether
 * exchanges are echoed. An inner Sgf listener reloads stored logs and extends the chart whenever
 * the current node changes outside an active game.
 */
package net.calvavio.fujigoban2.computer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Logger;

import javafx.application.Platform;

import net.calvavio.board.BoardMarks;
import net.calvavio.board.ResultFormatter;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.drawer.SequenceNumberDrawer;
import net.calvavio.fujigoban2.gtp.log.CandidateFX;
import net.calvavio.fujigoban2.gtp.log.CandidateListFX;
import net.calvavio.fujigoban2.gtp.log.LogParserFX;
import net.calvavio.gtp.GameRecordBuilder;
import net.calvavio.gtp.GtpCommand;
import net.calvavio.gtp.GtpData;
import net.calvavio.gtp.GtpListener;
import net.calvavio.gtp.GtpResponse;
import net.calvavio.gtp.HandicapPlacer;
import net.calvavio.gtp.Vertex;
import net.calvavio.gtp.engine.GtpEngine;
import net.calvavio.gtp.log.LogParser;
import net.calvavio.sgf.Node;
import net.calvavio.sgf.NodeEvent;
import net.calvavio.sgf.NoOpSgfListener;
import net.calvavio.sgf.Point;
import net.calvavio.sgf.Sgf;
import net.calvavio.sgf.property.AbstractPropertyMove;
import net.calvavio.sgf.property.AbstractPropertyPlayer;
import net.calvavio.sgf.property.IllegalPropertyException;
import net.calvavio.sgf.property.Property;
import net.calvavio.sgf.property.PropertyB;
import net.calvavio.sgf.property.PropertyC;
import net.calvavio.sgf.property.PropertyGB;
import net.calvavio.sgf.property.PropertyGW;
import net.calvavio.sgf.property.PropertyHA;
import net.calvavio.sgf.property.PropertyHO;
import net.calvavio.sgf.property.PropertyKM;
import net.calvavio.sgf.property.PropertyMarker;
import net.calvavio.sgf.property.PropertyPB;
import net.calvavio.sgf.property.PropertyPW;
import net.calvavio.sgf.property.PropertyRE;
import net.calvavio.sgf.property.PropertyTag2;
import net.calvavio.sgf.property.PropertyW;
import net.calvavio.sgf.property.value.IllegalPropValueException;

public class ComputerGobanGtpObserver implements GtpListener {

	private static final Logger logger = Logger.getLogger(ComputerGobanGtpObserver.class.getName());
	private final ComputerGobanController controller;
	private LogParser<CandidateListFX, CandidateFX> blackLogParser;
	private LogParser<CandidateListFX, CandidateFX> whiteLogParser;
	/**
	 * Written only on the JavaFX thread; while false, play moves are not recorded and every
	 * exchange is echoed to the message pane with its engine name.
	 */
	private boolean setupFinished;
	/**
	 * Last win rate seen by the hot-spot check for each colour; 50 means no reading yet, so the
	 * next reading is only stored.
	 */
	private float blackRate = 50;
	private float whiteRate = 50;
	/**
	 * Node of the last hot-spot reading; a new reading is accepted only on its direct child, or
	 * when this is null.
	 */
	private Node lastHotSpotNode;
	private Chart chart;
	private CandidatesTable candidatesTable;
	/**
	 * Set by writeLog when a stored log of the same engine has a best candidate with more visits
	 * than the new one; showCandidates then leaves the chart and table as they are, so writeLog
	 * must run before showCandidates.
	 */
	private boolean oldLogBetter;
	/**
	 * Upper bound on the candidate lines markCandidates adds below a node; zero adds none.
	 */
	private int numOfRecordVariations;
	private boolean recordHotSpot;
	private boolean recordGoodProperty;

	public ComputerGobanGtpObserver(ComputerGobanController ctrl) {
        this.controller = ctrl;
    }

	/**
	 * Must run after the controller's scene factory has built its chart, table and drawer; the
	 * table is fetched before setCandidatesListener, which uses it, and the binding keeps the
	 * table's board size in step with the controller.
	 */
	public final void setup() {
        final ComputerGobanSceneFactory fac = controller.getComputerSceneFactory();
        chart = fac.getChart();
        candidatesTable = fac.getCandidatesTable();
        candidatesTable.boardSizeProperty().bind(controller.getBoardSize());
        controller.getSgf().addListener(new MySgfListener());
        SequenceNumberDrawer drawer = fac.getDrawer();
        this.setCandidatesListener(drawer);
    }

	@Override
	public void setupStarted() {
		logger.info("Setup started");
		// The flag is changed through runLater so it takes effect in the same queue order as the
		// exchanges logExchange posts, not ahead of them.
		Platform.runLater(() -> {
			setupFinished = false;
		});
	}

	@Override
	public void setupFinished() {
		logger.info("Setup finished");
		Platform.runLater(() -> {
			setupFinished = true;
		});
	}

	@Override
	public final void printMessage(String str) {
		controller.appendMessage(str);
	}

	@Override
	public final void logExchange(boolean black, String strCmd, String strResp) {
		// Parsing happens on the calling thread; the parsed objects are captured by the runnable,
		// which does all record and UI work on the JavaFX thread.
		GtpCommand cmd = GtpCommand.parse(strCmd);
		GtpResponse resp = GtpResponse.parse(strResp);
		Platform.runLater(() -> {

			if ("play".equals(cmd.getName())) {
				if (setupFinished) {
					// The move is recorded with a log only when the engine for the moving colour
					// is enabled.
					boolean isHumanMove = ("play".equals(cmd.getName()) || "genmove"
							.equals(cmd.getName())) && (BoardMarks.isBlackPlay(cmd) && !controller.getBlackEngine().isComputer()
									|| !BoardMarks.isBlackPlay(cmd) && !controller.getWhiteEngine().isComputer());

					// Inside this branch the name test always holds, so only the colour matters: a
					// black play with a non-computer black engine counts as human and is skipped.
					// For a computer move the log comes from the moving colour's parser and is
					// applied to the record's current node.
					if (!isHumanMove) {
						CandidateListFX log = BoardMarks.isBlackPlay(cmd) ? blackLogParser.takeLog(true)
								: whiteLogParser.takeLog(false);
						GtpEngine engine = BoardMarks.isBlackPlay(cmd) ? controller.getBlackEngine() : controller.getWhiteEngine();
						GameRecordBuilder<CandidateListFX> result = new GameRecordBuilder<CandidateListFX>()
								.setData(new GtpData(cmd, resp))
								.setBlack(BoardMarks.isBlackPlay(cmd))
								.setLog(log)
								.setEngineName(engine.getName());
						applyMoveResult(result.setNode(controller.getSgf().getCurrentNode()));
					}
				}

			} else if ("genmove".equals(cmd.getName())) {
				// "= resign"
				recordResignation(cmd, resp);
			} else if (cmd.getName().startsWith("lz-genmove_analyze") || cmd.getName().startsWith("kata-genmove_analyze")) {

				// Analyze variants of genmove answer with several lines; a third line starting
				// with "play " holds the chosen vertex, which is rewrapped as a plain response, so
				// "play D4" becomes "= D4".
				List<String> lines = resp.getLines();

				if (lines.size() >= 3) {

					String last = lines.get(2);
					GtpResponse playMoveResp = new GtpResponse();
					if (last != null && last.startsWith("play ")) {
                        playMoveResp.parseText("= " + last.substring(5).trim());
					}

					// Takes the first argument as the colour, so the arguments must start with
					// the colour.
					String color = cmd.getArgs().trim().split("\\s+")[0];
					// recordResignation checks whether the command text ends in "b", so the
					// rebuilt genmove carries the colour as its only argument; arguments "b 100"
					// give "genmove b".
					GtpCommand forwardCmd = GtpCommand.create("genmove", color);
					recordResignation(forwardCmd, playMoveResp);
				}
			} else if ("final_score".equals(cmd.getName())) {
				// The first response line is stored as the RE game result and also formatted for
				// the message pane, with a note added when the formatter reports the score as
				// counted by the program.
				String score = resp.getFirstLine();
				try {
					controller.getSgf().setGameInfoProperty(new PropertyRE(score));
					ResultFormatter formatter = ResultFormatter.parse(score);
					boolean byProgram = formatter.toBean().isByProgram();
					String byProgramNote = byProgram ? "\n" + Resources.getString("comp.scoreByProgram") : "";
					printMessage("\n" + formatter.toString() + byProgramNote);
				} catch (IllegalPropValueException ex) {
					ComputerGobanController.logError(ex);
				}
				// Clears the busy state and setupFinished, so later play moves are not recorded
				// until a new setup finishes.
				resetBusy(false);
			} else if ("boardsize".equals(cmd.getName())) {
				controller.setBoardSize(Integer.parseInt(cmd.getArgs()));
			} else if ("komi".equals(cmd.getName())) {
				String komi = cmd.getArgs();

				try {
					controller.getSgf().setGameInfoProperty(new PropertyKM(Float.parseFloat(komi)));
					// Clearing the modified flag after each GTP-driven game-info change keeps
					// these changes from marking the record as modified.
					controller.getSgf().setModified(false);
				} catch (IllegalPropertyException | NumberFormatException ex) {
					ex.printStackTrace();
				}
			} else if ("fixed_handicap".equals(cmd.getName())) {
				String nSt = cmd.getArgs();

				try {
					int n = Integer.parseInt(nSt);
					// The placement string for n stones on the current board size is split on
					// whitespace into the vertices the controller places.
					final String[] vertices = HandicapPlacer.getInstance()
							.buildPlacement(getBoardSize(), n, false)
							.split("\\s");
					controller.placeHandicapStones(vertices);
					controller.getSgf().setModified(false);
					// White moves after the handicap stones.
					controller.getClickMediator().setBlackTurn(false);
				} catch (NumberFormatException ex) {
					ComputerGobanController.logError(ex);
				}
			} else if ("set_free_handicap".equals(cmd.getName())) {
				String vertices = cmd.getArgs();
				try {
					// The argument list is the vertex list itself and its length becomes HA, so
					// "D4 Q16 D16" gives HA 3.
					final String[] freeHandicapVertices = vertices.split(" ");
					controller.placeHandicapStones(freeHandicapVertices);
					controller.getSgf().setGameInfoProperty(new PropertyHA(freeHandicapVertices.length));
					controller.getSgf().setModified(false);
					controller.getClickMediator().setBlackTurn(false);
				} catch (IllegalPropertyException | NumberFormatException ex) {
					ex.printStackTrace();
				}
			} else if ("reg_genmove".equals(cmd.getName())) {
				// Only echoes the chosen move: pass and resign as localized words, any other
				// vertex converted to board coordinates and printed with the controller's column
				// and row labels.
				Vertex vertex = Vertex.parse(resp.getFirstLine());
				if (vertex.isPass()) {
					printMessage(Resources.getString("pass"));
				} else if (vertex.isResign()) {
					printMessage(Resources.getString("resign"));
				} else {
					Vertex.Point p = vertex.toPoint(getBoardSize());
					Point point = Point.of(p.x, p.y);
					final String x = controller.getCoordinatesStyle().getColumnLabel(point.x);
					final String y = controller.getCoordinatesStyle().getRowLabel(point.y);
					printMessage(x + y);
				}
			} else if ("clear_board".equals(cmd.getName())) {
				onClearBoard();
			}

			// During setup every exchange is echoed as "[engine] command response", for example
			// "[E1] komi 6.5 =", named after the engine of the side that sent it.
			if (!setupFinished && controller.getBlackEngine() != null && controller.getWhiteEngine() != null && controller != null) {
				String name = (black ? controller.getBlackEngine().getName() : controller.getWhiteEngine().getName());
				String s = String.format("[%s] %s %s", name, strCmd, strResp);
				controller.appendMessage(s);
			}
		});
	}

	@Override
	public final void setBlackName(String name) {
		try {
			// PB is filled from the engine name only when the record has no non-empty PB yet, so a
			// name already in the record is kept; the parser is renamed only once it has been set.
			if (controller.getSgf().getProperty("PB") == null || controller.getSgf().getProperty("PB").getValueString()
					.isEmpty()) {
				applyPlayer(new PropertyPB(name));
			}
			if (blackLogParser != null) {
				blackLogParser.setName(name);
			}
			if (controller.getBlackEngine().isComputer()) {
				controller.appendMessage(String.format(Locale.getDefault(), Resources.getString("comp.startingProgram"), name));
			}
		} catch (IllegalPropValueException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void setWhiteName(String name) {
		try {
			// Same rule for PW and the white parser as setBlackName uses for black.
			if (controller.getSgf().getProperty("PW") == null || controller.getSgf().getProperty("PW").getValueString()
					.isEmpty()) {
				applyPlayer(new PropertyPW(name));
			}
			if (whiteLogParser != null) {
				whiteLogParser.setName(name);
			}
			if (controller.getWhiteEngine().isComputer()) {
				controller.appendMessage(String.format(Locale.getDefault(), Resources.getString("comp.startingProgram"), name));
			}
		} catch (IllegalPropValueException e) {
			e.printStackTrace();
		}
	}

	private void applyPlayer(final AbstractPropertyPlayer newValue) {
		// Defers the record change to the JavaFX thread, queued after the exchanges already posted
		// by logExchange; the modified flag is cleared so the name alone does not mark the record
		// modified.
		Platform.runLater(() -> {
			controller.getSgf().setGameInfoProperty(newValue);
			controller.getSgf().setModified(false);
		});
	}

	private void recordResignation(final GtpCommand cmd, final GtpResponse resp) {

		// Acts only on a resign vertex; any other response returns before resetBusy, so the busy
		// state stays on.
		if (resp.getVertex() == null || !resp.getVertex().isResign()) {
			return;
		}

		// The resigning side is black when the command text ends in "b", and the other colour
		// wins: "genmove b" answered by resign stores RE "W+R".
		boolean isBlack = cmd.toString().endsWith("b");
		final String winner = isBlack ? "W" : "B";
		try {
			PropertyRE p = new PropertyRE(winner + "+R");
			controller.getSgf().setGameInfoProperty(p);
			printMessage(ResultFormatter.parse(p.getValueString()).toString());
		} catch (IllegalPropValueException e) {
			e.printStackTrace();
			ComputerGobanController.logError(e);
		}
		resetBusy(false);
	}

	/**
	 * Follows the same result path as recordResignation but without checking a response: a command
	 * text ending in "b" gives "W+R", anything else "B+R".
	 */
	private void recordResult(GtpCommand cmd) {
		boolean isBlack = cmd.toString().endsWith("b");
		final String winner = isBlack ? "W" : "B";
		try {
			PropertyRE p = new PropertyRE(winner + "+R");
			controller.getSgf().setGameInfoProperty(p);
			ResultFormatter formatter = ResultFormatter.parse(p.getValueString());
			printMessage(formatter.toString());
		} catch (IllegalPropValueException e) {
			e.printStackTrace();
			ComputerGobanController.logError(e);
		}
		resetBusy(false);
	}

	/**
	 * Takes the colour as the last character of the arguments, so "100 b" yields "genmove b"; a
	 * response with fewer than three lines does nothing.
	 */
	private void forwardGenmove(final GtpCommand cmd, final GtpResponse resp) {
		List<String> lines = resp.getLines();

		if (lines.size() >= 3) {

			String last = lines.get(2);
			GtpResponse playMoveResp = new GtpResponse();
			if (last != null && last.startsWith("play ")) {
                playMoveResp.parseText("= " + last.substring(5).trim());
			}
			String color = cmd.getArgs().substring(cmd.getArgs().length() - 1);
			GtpCommand forwardCmd = GtpCommand.create("genmove", color);
			recordResignation(forwardCmd, playMoveResp);
		}
	}

	/**
	 * Stores finalScore as RE and prints it formatted, then clears the busy state even when the
	 * value was rejected.
	 */
	private void recordScore(final String finalScore) {
		try {
			controller.getSgf().setGameInfoProperty(new PropertyRE(finalScore));
			ResultFormatter formatter = ResultFormatter.parse(finalScore);
			boolean byProgram = formatter.toBean().isByProgram();
			String byProgramNote = byProgram ? "\n" + Resources.getString("comp.scoreByProgram") : "";
			printMessage("\n" + formatter.toString() + byProgramNote);
		} catch (IllegalPropValueException ex) {
			ComputerGobanController.logError(ex);
		}
		resetBusy(false);
	}

	/**
	 * Prints pass or resign as localized words, otherwise the vertex in the controller's
	 * coordinate labels.
	 */
	private void showVertex(GtpResponse resp) {
		Vertex v = Vertex.parse(resp.getFirstLine());
		if (v.isPass()) {
			printMessage(Resources.getString("pass"));
			return;
		}
		if (v.isResign()) {
			printMessage(Resources.getString("resign"));
			return;
		}
		Vertex.Point vp = v.toPoint(getBoardSize());
		Point p = Point.of(vp.x, vp.y);

		final String x = controller.getCoordinatesStyle().getColumnLabel(p.x);
		final String y = controller.getCoordinatesStyle().getRowLabel(p.y);
		printMessage(x + y);
	}

	/**
	 * Adds nothing to the tree: it only writes the log to the node and shows candidates. For "play
	 * B D4" the arguments split to ["B", "D4"] and "D4" is the move; fewer than two arguments stop
	 * it.
	 */
	public final void handleMoveResult(GameRecordBuilder<CandidateListFX> result) {

		if (result.getData() == null || result.getData().getCommand() == null || result.getData().getResponse() == null) {
            return;
        }

		if (!result.getData().getResponse().isSuccess()) {
            String s;
			logger.warning(s = result.getData().toString());
            return;
		}

		final String[] args = result.getData().getCommand().getArgs().split(" ");

        if (args.length < 2) {
            String s;
            logger.warning(s = "playMove - args length < 2 " + Arrays.toString(args));
            return;
        }

        String arg1 = args[1];
        CandidateListFX log;
		// The engine's own log is used only when it has both lines and candidates; otherwise a
		// one-candidate log is built from the played move.
		if (result.getLog() != null && !result.getLog().getLines().isEmpty() && !result.getLog().getSortedCandidates()
				.isEmpty()) {
            log = result.getLog();
		} else {
			log = buildLogFromResult(result);
		}

		writeLog(result.getNode(), log, result.getEngineName());

		showCandidates(result.isBlack(), result.getNode(), log, arg1);
	}

	/**
	 * Builds a one-line log for a move that came with no analysis: one candidate on the played
	 * vertex with rate 50 and MIN_VISITS visits, plus a matching text line such as " D4 -> 2 (V:
	 * 50.0%) PV: D4". Name and colour are read from the result's log, which must therefore be
	 * present.
	 */
	private static CandidateListFX buildLogFromResult(GameRecordBuilder<CandidateListFX> result) {
		CandidateListFX log;// if log is empty add a line to CandidateListFX
		final String name = result.getLog().getName();
		boolean isBlack = result.getLog().isBlack();
		String xy = result.getData().getCommand().getArgs().split(" ")[1];

		CandidateFX candidate = new CandidateFX();
		candidate.setName(name);
		candidate.setBlack(isBlack);
		candidate.setNextMove(xy);
		candidate.setSequence(new String[]{xy});
		candidate.setRate(50);
		candidate.setVisits(MIN_VISITS);
		String sequence = String.format(Locale.getDefault(), " %s -> %d (V: 50.0%%) PV: %s", xy, MIN_VISITS, xy);
		log = new CandidateListFX();
		log.setName(name);
		log.setBlack(isBlack);
		log.addCandidate(candidate);
		log.setLines(Collections.singletonList(sequence));
		return log;
	}

	/**
	 * Follows the play branch of logExchange: nothing before setup finishes, nothing for a human
	 * move, otherwise the moving colour's log and engine name go to applyMoveResult with the
	 * current node.
	 */
	private void handlePlayCommand(final GtpCommand cmd, final GtpResponse resp) {

        if (!setupFinished) {
            return;
        }

			boolean isHumanMove = ("play".equals(cmd.getName()) || "genmove".equals(cmd.getName()))
					&& (BoardMarks.isBlackPlay(cmd) && !controller.getBlackEngine().isComputer()
					|| !BoardMarks.isBlackPlay(cmd) && !controller.getWhiteEngine().isComputer());

			if (isHumanMove) {
				return;
			}

			CandidateListFX log = BoardMarks.isBlackPlay(cmd) ? blackLogParser.takeLog(true) : whiteLogParser.takeLog(false);
			GtpEngine engine = BoardMarks.isBlackPlay(cmd) ? controller.getBlackEngine() : controller.getWhiteEngine();
			GameRecordBuilder<CandidateListFX> result = new GameRecordBuilder<CandidateListFX>()
					.setData(new GtpData(cmd, resp))
					.setBlack(BoardMarks.isBlackPlay(cmd))
					.setLog(log)
					.setEngineName(engine.getName());
			applyMoveResult(result.setNode(controller.getSgf().getCurrentNode()));
	}

	final void applyMoveResult(GameRecordBuilder<CandidateListFX> result) {

		// Incomplete data returns quietly; a failed response or a missing vertex argument is also
		// reported through reportMessage.
		if (result.getData() == null || result.getData().getCommand() == null || result.getData().getResponse() == null) {
            return;
        }

		if (!result.getData().getResponse().isSuccess()) {
            String s;
			logger.warning(s = result.getData().toString());
			reportMessage(s);
            return;
		}

		final String[] args = result.getData().getCommand().getArgs().split(" ");

        if (args.length < 2) {
            String s;
            logger.warning(s = "playMove - args length < 2 " + Arrays.toString(args));
            reportMessage(s);
            return;
        }

        final String arg1 = args[1];
        final Vertex v = Vertex.parse(arg1);

		// A pass is announced here but still recorded below like any move.
		if (v.isPass()) {
			announcePass(result.isBlack());
		}

		try {

			CandidateListFX log;
			// Only emptiness of the lines decides here, whereas handleMoveResult also checks the
			// candidates.
			if (!result.getLog().getLines().isEmpty()) {
				log = result.getLog();
			} else {
				log = buildLogFromResult(result);
			}

			// While a game is played the move itself is appended; otherwise the candidates go in as
			// variations below the node. The playing flag is read, as it is set on this thread in
			// the order of the exchanges (the controller's active flag is already off when the
			// last pass of a game arrives here).
			final boolean computerTurn = controller.getPlaying().get();

			// Either way the log and candidates go to result's node, the position the engine
			// analysed, not to the node of the appended move.
			if (computerTurn) {
				appendMove(v, result.isBlack(), result.getNode());
			} else {
				// It's manual play. Put the candidate move as a sub-sgf to the current node
				markCandidates(result.getNode(), log.getSortedCandidates());
				// Returns the view to the analysed node after the variations are inserted below
				// it.
				controller.getSgf().setCurrentNode(result.getNode());
			}

			writeLog(result.getNode(), log, result.getEngineName());

			// Candidates are shown only for a real move; arg1 then selects the candidate whose
			// next move matches the played vertex.
			if (!v.isPass() && !v.isResign()) {
				showCandidates(result.isBlack(), result.getNode(), log, arg1);
			}

		} catch (IllegalPropValueException e) {
			e.printStackTrace();
			reportMessage(e.getMessage());
		}
	}

	/**
	 * Walks the candidates in set order and turns each with at least MIN_VISITS visits into a line
	 * of moves below node, alternating colours from the candidate's colour and ending a line at a
	 * resign. With numOfRecordVariations 2, the first two qualifying candidates are added and the
	 * loop stops at the third; a candidate whose insertion throws is logged and not counted.
	 */
	final void markCandidates(Node node, Set<CandidateFX> candidates) {
		int nVar = 1;

		for (final CandidateFX candidate : candidates) {

			if (candidate.getVisits() < MIN_VISITS) {
				continue;
			}

			if (nVar > numOfRecordVariations) {
				break;
			}

			Node currentNode = node;
			boolean isFirstNode = true;

			try {
				boolean isBlack = candidate.isBlack();

				for (String s : candidate.getSequence()) {
					final Vertex v = Vertex.parse(s);

					if (v.isResign()) {
						break;
					}

					currentNode = appendMove(v, isBlack, currentNode);

					// Only the first move of each line carries the goodness mark for the
					// candidate's rate.
					if (isFirstNode) {
						markGoodness(candidate.isBlack(), candidate.getRate(), currentNode);
                        isFirstNode = false;
					}

					isBlack = !isBlack;
				}
				nVar++;

			} catch (IllegalPropValueException ex) {
				logger.warning(ex.getMessage());
			}
		}

	}

	/**
	 * Rates are read from black's side, so a white rate is flipped. From 35 up to below 65 no mark
	 * is set; 65 to below 75 gives GB 1, 75 and up GB 2, 25 to below 35 GW 1, below 25 GW 2. White
	 * at 80 becomes 20 and gets GW 2.
	 */
	private void markGoodness(final boolean black, final float rate1, Node currentNode) {

		if(!recordGoodProperty) {
			return;
		}

		float rate = rate1;

		if (!black) {
			rate = 100f - rate1;
		}

		if (rate < 65f && rate >= 35f) {
			return;
		}

		try {
			if (rate >= 75f) {
				controller.getSgf().addProperty(currentNode, new PropertyGB(2));
			} else if (rate >= 65f) {
				controller.getSgf().addProperty(currentNode, new PropertyGB(1));
			} else if (rate < 25f) {
				controller.getSgf().addProperty(currentNode, new PropertyGW(2));
			} else if (rate < 35f) {
				controller.getSgf().addProperty(currentNode, new PropertyGW(1));
			}
		} catch (IllegalPropertyException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A pass has no point, so p stays null and a B or W property without coordinates is built.
	 * When the controller accepts the move at currentNode a new node is inserted below it,
	 * otherwise navigateToPoint supplies the node; returning it lets markCandidates chain a
	 * sequence.
	 */
	final Node appendMove(final Vertex v, boolean isBlack, Node currentNode) throws IllegalPropValueException {

		Point p = null;
		final AbstractPropertyMove prop;

		if (v.isPass()) { // it's a pass
			prop = isBlack ? new PropertyB() : new PropertyW();
		} else { // it's coordinates
			Vertex.Point vp = v.toPoint(getBoardSize());
			p = Point.of(vp.x, vp.y);
			prop = isBlack ? new PropertyB(p.x, p.y) : new PropertyW(p.x, p.y);
		}

		Node moveNode;
		if (controller.isValidMove(currentNode, p)) {
			moveNode = new Node();
			moveNode.addProperty(prop);
			controller.getSgf().insertNode(currentNode, moveNode, true);
		} else {
			moveNode = controller.navigateToPoint(currentNode, p);
		}

		return moveNode;
	}

	/**
	 * Does nothing without candidates, without a board state, or when writeLog just kept a
	 * stronger stored log. The best candidate is the one whose next move equals arg1, or the top
	 * sorted one when arg1 is null; if arg1 matches none, chart and hot spot are skipped but the
	 * table still loads.
	 */
	final void showCandidates(boolean isBlack, Node node, CandidateListFX log, String arg1) {

		if (log == null || log.getSortedCandidates().isEmpty()) {
            return;
        }

		if (controller.getState() == null) {
            return;
        }

		if (oldLogBetter) {
            return;
        }

		CandidateFX cand0 = null;

        if (arg1 != null) {
            final Optional<CandidateFX> oc = log.getSortedCandidates().stream()
                    .filter(c -> c.getNextMove().equals(arg1)).findFirst();
            if (oc.isPresent()) {
                cand0 = oc.get();
            }
        } else if (!log.getSortedCandidates().isEmpty()) {
            cand0 = log.getSortedCandidates().first();
        }

		if (cand0 != null) {
			plotBestCandidate(log, cand0);
			markHotSpot(isBlack, cand0.getRate(), node);
		}

		candidatesTable.clearCandidates(false);
		candidatesTable.loadLog(log);
		controller.refreshCandidates();
	}

	/**
	 * Formats the localized pass message with the localized name of the passing colour.
	 */
	private void announcePass(boolean isBlack) {
		// announce pass by computer
		String akrot = isBlack ? Resources.getString("comp.BLACK") : Resources.getString("comp.WHITE");
		String s = String.format(Locale.getDefault(), Resources.getString("comp.passed"), akrot);
		printMessage(s);
	}

	private GtpEngine getBlackEngine() {
		return controller.getBlackEngine();
	}

	private GtpEngine getWhiteEngine() {
		return controller.getWhiteEngine();
	}

	private synchronized void writeLog(final Node node, final CandidateListFX log,
			final String engine) {
		// genmove is the default command, whose markers carry no command suffix.
		String command = "genmove";
		writeLog(node, log, engine, command);
	}

	/**
	 * Keeps at most one log per engine name and command in the node's C comment, choosing between
	 * the stored and the new log by visits.
	 */
	final synchronized void writeLog(final Node node, final CandidateListFX log,
            final String name, String command) {

		// Until a stored log of this engine is compared below, the new log is the better one.
		oldLogBetter = false;
		// Nothing is written without a node, or while pondering unless pondering logs are enabled;
		// oldLogBetter is already cleared in both cases.
		if (node == null || (controller.getPondering().get() && !controller.getPonderWriteLog().get())) {
            return;
        }

		List<String> data = log.getLines();

		if (data == null || data.isEmpty()) {
            return;
        }

		try {

			PropertyC communicationProperty;
			StringBuilder gtpLog = new StringBuilder();

			if (node.hasProperty("C")) {

				communicationProperty = (PropertyC) node.getProperty("C");

				Optional<CandidateListFX> myOldLog;
				// When the comment already holds a log under the same name, the one whose best
				// candidate has more visits is written back.
				final List<CandidateListFX> oldlogs = new LogParserFX().parseNode(node);
				// A stored log with the same name is compared by best-candidate visits: 800 stored
				// against 500 new keeps the stored lines.
				myOldLog = oldlogs.stream().filter(log1 -> log1.getName().contentEquals(name)).findFirst();

				if (myOldLog.isPresent()) {

					updateOldLogBetter(myOldLog.get(), log);

					if (oldLogBetter) {
                        data = myOldLog.get().getLines();
					} else {
						data = log.getLines();
					}
				}

				assert (communicationProperty != null);
				// This engine's old block is cut out first, so rewriting replaces the log instead
				// of stacking a second copy; the rest of the comment text is kept in front.
				String commText = removeOwnLog(communicationProperty.getValueString(), name, command);
				gtpLog.append(commText);
			} else {
				communicationProperty = new PropertyC();
				node.addProperty(communicationProperty);
			}

			// Stays true until a non-blank line is appended, so true after the loop means the
			// chosen log had only blank lines.
			boolean nonEmpty = true;
			int log1Start = gtpLog.length();

			for (String s1 : data) {
				final String s = s1;
                if (s.trim().isEmpty()) {
                    continue;
                }
                nonEmpty = false;
                gtpLog.append(s).append("\n");
            }

			if (nonEmpty) {

				// Nothing was written, drop the comment if it holds no text
				if (communicationProperty.isEmpty()) {
					Property p = communicationProperty;
					node.removeProperty(p.getIdent());
				}

				return;
			}

			// log1Start is where the log text began, after the kept comment; inserting the newline
			// and then the marker at that index gives kept text, start marker, lines, end marker.
			// For engine E1 and genmove the markers are "<!-- LOG_E1_START -->" and "<!--
			// LOG_E1_END -->".
			gtpLog.insert(log1Start, "\n");
			gtpLog.insert(log1Start, logStartMarker(name, command));
			gtpLog.append(logEndMarker(name, command)).append("\n");
			communicationProperty.setStringValue(gtpLog.toString());

		} catch (IllegalPropValueException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A missing or empty stored log never wins; an empty new log loses to a non-empty stored one;
	 * otherwise only strictly more visits keep the stored log, so a tie writes the new one.
	 */
	private void updateOldLogBetter(CandidateListFX oldLog, CandidateListFX log) {

		if (oldLog == null || oldLog.getSortedCandidates() == null || oldLog.getSortedCandidates().isEmpty()) {
			oldLogBetter = false;
			return;
		}

		if (log == null || log.getSortedCandidates().isEmpty()) {
			oldLogBetter = true;
			return;
		}

		final int i0 = oldLog.getSortedCandidates().first().getVisits();
		final int i1 = log.getSortedCandidates().first().getVisits();
		oldLogBetter = i0 > i1;
	}

	/**
	 * Returns the first log in the node's comment whose name equals name exactly.
	 */
	private static Optional<CandidateListFX> findLogByName(final Node node, final String name) {
		final List<CandidateListFX> logs = new LogParserFX().parseNode(node);
		Optional<CandidateListFX> myOldLog = logs.stream().filter(log -> log.getName().contentEquals(name)).
				findFirst();
		return myOldLog;
	}

	/**
	 * Drops every line from a start marker through the next end marker, both markers included, and
	 * keeps the rest with a newline after each. With no end marker, everything after the start is
	 * dropped; matching uses contains, so a marker inside a longer line also counts.
	 */
	private static String removeOwnLog(String value, String name, String command) {
		StringBuilder sb = new StringBuilder();
		String[] lines = value.split("\n");
		boolean ownFound = false;
		final String start_marker = logStartMarker(name, command);
		final String end_marker = logEndMarker(name, command);

		for (String line : lines) {

			if (!ownFound) {

				if (line.contains(start_marker)) {
					ownFound = true;
				} else {
					sb.append(line).append("\n");
				}

			} else {
				if (line.contains(end_marker)) {
					ownFound = false;
				}
			}
		}

		return sb.toString();
	}

	private static String logStartMarker(final String name, final String command) {
		// Another command adds "#command", as in "<!-- LOG_E1#analyze_START -->", so logs of one
		// engine from different commands sit side by side.
		String com = "genmove".equals(command) ? "" : "#" + command;
		return "<!-- LOG_" + name + com + "_START -->";
	}

	private static String logEndMarker(final String name, final String command) {
		String com = "genmove".equals(command) ? "" : "#" + command;
		return "<!-- LOG_" + name + com + "_END -->";
	}

	private void plotBestCandidate(CandidateListFX log, CandidateFX candidate) {

		// Candidates below MIN_VISITS are not plotted; the x position is the board state's move
		// number.
		if (candidate == null || candidate.getVisits() < MIN_VISITS) {
            return;
        }

		int moveNumber = controller.getState().getMoveNumber();
		chart.plotCandidate(log, moveNumber, candidate);
	}

	// Marks the node as a hot spot when the win rate changed sharply since the last move.
	private void markHotSpot(boolean isBlack, float rate, Node node) {

		if (!recordHotSpot || controller.getPondering().get()) {
            return;
        }

		if (lastHotSpotNode != null && lastHotSpotNode != node.getPreviousNode()) {
			// Hot spots are only recorded along a continuous line of nodes.
			return;
		}

		// The node becomes the new chain end before the rate checks, so even a reading that
		// returns early keeps the chain going.
		lastHotSpotNode = node;

		try {

			final float lastRate = isBlack ? blackRate : whiteRate;

			// A previous rate above 70 or below 30 ends the check without storing the new rate, so
			// that colour keeps the old rate until a reset.
			if (lastRate > 70 || lastRate < 30) {
				return;
			}

			// Last black rate 40 and new 58 give a difference of 18 and HO 2; new 52 gives 12 and
			// HO 1; the new rate is stored in both cases.
			if (lastRate != 50) {
				float diff = rate - lastRate;

				if (Math.abs(diff) > 15) {
					controller.getSgf().addProperty(node, new PropertyHO(2));
				} else if (Math.abs(diff) > 10) {
					controller.getSgf().addProperty(node, new PropertyHO(1));
				}

			}

			// Prepare for new iteration.
			if (isBlack) {
				blackRate = rate;
			} else {
				whiteRate = rate;
			}

		} catch (IllegalPropertyException ex) {
			ex.printStackTrace();
		}

	}

	private void setFixedHandicap(String nSt) {
		try {
			// Places the standard handicap for n stones on the current board size; a non-numeric
			// count is only logged.
			int n = Integer.parseInt(nSt);
			final String[] vertices = HandicapPlacer.getInstance().buildPlacement(getBoardSize(), n,
                    false).split("\\s");
			controller.placeHandicapStones(vertices);
			controller.getSgf().setModified(false);
		} catch (NumberFormatException ex) {
			ComputerGobanController.logError(ex);
		}
	}

	private String[] handicapVertices(String nSt) {
		// Integer.parseInt throws NumberFormatException for a non-numeric count, which reaches the
		// caller.
		int n = Integer.parseInt(nSt);
		return HandicapPlacer.getInstance().buildPlacement(getBoardSize(), n, false).split("\\s");
	}

	private void setFreeHandicap(String vertices) {
		try {
			// The stone count becomes HA, and the modified flag is cleared afterwards.
			final String[] freeHandicapVertices = vertices.split(" ");
			controller.placeHandicapStones(freeHandicapVertices);
			controller.getSgf().setGameInfoProperty(new PropertyHA(freeHandicapVertices.length));
			controller.getSgf().setModified(false);
		} catch (IllegalPropertyException | NumberFormatException ex) {
			ex.printStackTrace();
		}
	}

	private void setKomi(String komi) {
		try {
			controller.getSgf().setGameInfoProperty(new PropertyKM(Float.parseFloat(komi)));
			controller.getSgf().setModified(false);
		} catch (IllegalPropertyException | NumberFormatException ex) {
			ex.printStackTrace();
		}
	}

	/*
	 * Called on clear_board received from GTP.
	 */
	private void onClearBoard() {
		// Starts a new game at the current board size and copies from the previous tree's first
		// node each PropertyMarker as game info and each PropertyTag2 as a parsed property; the
		// first node is read before newGame, and without a current tree nothing happens.
		logger.info("onClearBoard()");

		try {
			if (controller.getSgf().getCurrentGameTreeParent() == null) {
                return;
            }

			final Node first = controller.getSgf().getCurrentGameTreeParent().getFirstNode();
			controller.getSgf().newGame(getBoardSize());

			if (first != null) {

				for (Property p : first) {

					if (p instanceof PropertyMarker) {
						controller.getSgf().setGameInfoProperty(p);
					} else if (p instanceof PropertyTag2) {
						controller.getSgf().addParsedProperty((PropertyTag2) p);
					}
				}
			}
		} catch (IllegalPropertyException ex) {
			ex.printStackTrace();
		}
	}

	private Sgf getSgf() {
		return controller.getSgf();
	}

	private boolean isComputerMove(final GtpCommand cmd) {
		// Returns true only for play or genmove, and only when the moving colour's engine is not a
		// computer; any other command gives false.
		return !(!"play".equals(cmd.getName()) && !"genmove".equals(cmd.getName()) || BoardMarks
				.isBlackPlay(cmd) && controller.getBlackEngine().isComputer() || !BoardMarks
				.isBlackPlay(cmd) && controller.getWhiteEngine().isComputer());
	}

	public final LogParser<CandidateListFX, CandidateFX> getBlackLogParser() {
		return blackLogParser;
	}

	/**
	 * Must be set before the first computer black move, as the play branch of logExchange takes
	 * each such move's log from it.
	 */
	final void setBlackLogParser(LogParser<CandidateListFX, CandidateFX> logParser) {
		blackLogParser = logParser;
	}

	public final LogParser<CandidateListFX, CandidateFX> getWhiteLogParser() {
		return whiteLogParser;
	}

	/**
	 * Must be set before the first computer white move, for the same reason as the black parser.
	 */
	final void setWhiteLogParser(LogParser<CandidateListFX, CandidateFX> logParser) {
		whiteLogParser = logParser;
	}

	private void logError(Exception ex) {
		ComputerGobanController.logError(ex);
	}

	private void reportMessage(final String mesg) {
		ComputerGobanController.logMessage(mesg);
	}

	private int getBoardSize() {
		return controller.getBoardSizeValue();
	}

	final boolean isGameActive() {
		return controller.isGameActive();
	}

	private void resetBusy(boolean busy) {
		// Clears the controller's busy state and setupFinished, so the following exchanges are
		// echoed and play moves are not recorded until setupFinished is called again.
		controller.setBusy(false);
		setupFinished = false;
	}

	/**
	 * Rates go back to 50 so the next hot-spot reading only stores a value, and the hot-spot chain
	 * starts afresh.
	 */
	public final void reset() {
		this.setupFinished = false;
		this.blackRate = 50;
		this.whiteRate = 50;
		this.lastHotSpotNode = null;
		// Chart and table are null until setup has run.
		if (this.chart != null) {
			this.chart.clearChart();
		}
		if (candidatesTable != null) {
			candidatesTable.clearCandidates(true);
		}
	}

	/*
	 * Called from the Sgf listener when the current node changes.
	 */
	private void loadLogs(final List<CandidateListFX> logs) {

		// Clears the table and loads each non-null log in list order; without a table or a list
		// nothing changes.
		if (candidatesTable == null || logs == null) {
            return;
        }

		candidatesTable.clearCandidates(true);

        for (CandidateListFX a1 : logs) {
            CandidateListFX log = a1;
            if (log != null) {
                candidatesTable.loadLog(log);
            }
        }
	}

	private void setCandidatesListener(CandidatesListener listener) {
		candidatesTable.setListener(listener);
	}

	public final CandidatesTable getCandidatesTable() {
		return candidatesTable;
	}

    public final void setNumOfRecordVariations(int value) {
		this.numOfRecordVariations = value;
	}

	/**
	 * Set as each review starts, which also starts the hot-spot chain afresh: the rates go back to
	 * 50, as in reset().
	 */
	public final void setRecordHotSpot(boolean recordHotSpot) {
		this.recordHotSpot = recordHotSpot;
		this.lastHotSpotNode = null;
		this.blackRate = 50;
		this.whiteRate = 50;
	}

	public final void setRecordGoodProperty(boolean recordGoodProperty) {
		this.recordGoodProperty = recordGoodProperty;
	}

	/**
	 * Tracks the last node shown and the move count on the chart, so stepping forward along one
	 * line plots only the new nodes.
	 */
	private class MySgfListener extends NoOpSgfListener {
		private final LogParserFX logParser = new LogParserFX();
		private Node lastNode;
		private int moveCount;
		private ComputerGobanGtpObserver observer;

		private MySgfListener() {
			observer = ComputerGobanGtpObserver.this;
		}

		@Override
		public void parseFinished() {
			Chart chartRef = observer.chart;
			// With an empty chart after parsing, tracking restarts, so the next node change
			// redraws the chart.
			if (chartRef.getData().isEmpty()) {
				lastNode = null;
				moveCount = 0;
			}
		}

		@Override
		public void nodeChanged(NodeEvent e) {

			// The table is cleared on every change, even during a game or for an event without a
			// node.
			if (observer.candidatesTable != null) {
				observer.candidatesTable.clearCandidates(true);
			}

			if (e == null || e.getNode() == null) {
				return;
			}

			Node node = e.getNode();

			// While isGameActive() is true, stored logs are not loaded into the table.
			if (controller.isGameActive()) { // Playing vs computer
				return;
			}

			List<CandidateListFX> logs = logParser.parseNode(node);
			observer.loadLogs(logs);

			// With a positive getMaxShowMoves the table selection is reset after the logs are
			// loaded.
			if (ComputerGobanController.getMaxShowMoves().get() > 0) {
				observer.getCandidatesTable().resetSelection();
			}

			List<Node> nodes = node.getPathFromRoot();

			// With lastNode at move 10 and the new node two moves further on the same line, the
			// loop skips up to lastNode and plots the next two nodes as 11 and 12. Otherwise the
			// chart is redrawn and the count becomes the number of move nodes on the path.
			if (nodes.contains(lastNode) && node.hasMove()) {
				boolean flag = false;

				for (Node n : nodes) {

					if (!flag && n != lastNode) {
						continue;
					}

					if (n == lastNode) {
						flag = true;
						continue;
					}

					moveCount++;
					chart.plotNode(moveCount, n);
				}
			} else {
				chart.redraw();
				moveCount = (int) nodes.stream().filter(Node::hasMove).count();
			}

			// Stored even after a redraw, so the next forward step plots incrementally.
			lastNode = node;
		}
	}

	/**
	 * Candidates below this many visits are neither plotted nor recorded as variations, and a
	 * built log gives its single candidate exactly this many.
	 */
	private static final int MIN_VISITS = 2;

}
