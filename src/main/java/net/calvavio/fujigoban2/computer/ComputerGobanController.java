package net.calvavio.fujigoban2.computer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextArea;
import javafx.stage.Stage;

import net.calvavio.coordinates.AlphaNumCoordinates;
import net.calvavio.fujigoban2.GobanDrawerSet;
import net.calvavio.fujigoban2.Goban;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.Settings;
import net.calvavio.fujigoban2.TaskExecutor;
import net.calvavio.fujigoban2.ViewSettings;
import net.calvavio.fujigoban2.components.LogViewerRegistry;
import net.calvavio.fujigoban2.components.OutputImageDialog;
import net.calvavio.fujigoban2.editor.LocalGobanController;
import net.calvavio.fujigoban2.editor.LocalSceneFactory;
import net.calvavio.fujigoban2.fxml_controller.ConsoleController;
import net.calvavio.fujigoban2.fxml_controller.PonderController;
import net.calvavio.fujigoban2.fxml_controller.ReviewController;
import net.calvavio.fujigoban2.fxml_controller.StartGameController;
import net.calvavio.fujigoban2.gtp.log.CandidateFX;
import net.calvavio.fujigoban2.gtp.log.CandidateFactoryFX;
import net.calvavio.fujigoban2.gtp.log.CandidateListFX;
import net.calvavio.gtp.GameRecordBuilder;
import net.calvavio.gtp.GtpCommand;
import net.calvavio.gtp.GtpCommander;
import net.calvavio.gtp.GtpData;
import net.calvavio.gtp.GtpResponse;
import net.calvavio.gtp.Match;
import net.calvavio.gtp.Vertex;
import net.calvavio.gtp.engine.BaseGtpEngine;
import net.calvavio.gtp.engine.GtpComputerEngine;
import net.calvavio.gtp.engine.GtpEngine;
import net.calvavio.gtp.engine.KataGoEngine;
import net.calvavio.gtp.log.EngineLogListener;
import net.calvavio.gtp.log.LogParser;
import net.calvavio.sgf.NoOpSgfListener;
import net.calvavio.sgf.Node;
import net.calvavio.sgf.NodeEvent;
import net.calvavio.sgf.Point;
import net.calvavio.sgf.SgfTreePath;

/**
 * Controller class for computer playing mode.
 */
public class ComputerGobanController extends LocalGobanController implements HintHandler<CandidateListFX> {
    static final Logger logger = Logger.getLogger(ComputerGobanController.class.getName());
    private Match match;
    private Console console;
    private ReviewController reviewController;
    private PonderController ponderController;
    private GtpCtrlSetupService setupService;
    private GtpCtrlStartService startService;
    ComputerGobanGtpController gtpController;
    private GtpHumanPlayer humanPlayer;
    private final ComputerGobanGtpObserver gtpObserver;
    private int savedMoveCount = -1;

    /* implementation of sgf listener */
    private class MySgfListener extends NoOpSgfListener {
        private ComputerGobanController controller = ComputerGobanController.this;

        @Override
        public void nodeChanged(NodeEvent e) {
            // When the board manipulated during pondering, interrupt the current ponder thread
            // and restart with the new board state.
            if (controller.getPondering().get() &&
                    ComputerGobanController.getPonderEngine() != null) {
                ComputerGobanController.getPonderEngine().restartPonder();
            }
        }
    }

    public ComputerGobanController(Stage stage) {
        super(stage);
        gtpObserver = new ComputerGobanGtpObserver(this);
        getSgf().addListener(new MySgfListener());
    }

    /**
     * Fill the stage (window or scene) with content.
     */
    @Override
    public final void setUp() {
        super.setUp();
        gtpObserver.setup();
        ComputerGobanController controller = this;
        // The tree pane and navigation buttons are disabled while playing is true, that is,
        // between setBusy(true) and setBusy(false).
        controller.lookup("#treePane").disableProperty().bind(controller.getPlaying());
        controller.lookup("#naviButtons").disableProperty().bind(controller.getPlaying());
        ((Button) lookup("#ponderSettingButton")).setOnAction(event -> showPonderDialog());
        // bind cursor property
        getStage().getScene().cursorProperty().bind(getCursor());
        // add listener to the "pondering" property
        getPondering().addListener((observable, oldValue, newValue) -> {
            // Every change of the pondering property, from the UI or from code, goes through
            // onPonderToggled.
            onPonderToggled(newValue);
        });

        // If programs are not set, launch the program setting dialog automatically
        if (Programs.getInstance().loadPrograms().isEmpty()) {
            EngineManager.getInstance().editPrograms();
        } else {
            // Start default engine in background
            EngineManager.getInstance().getEngine();
        }
    }

    private void bindPanels() {
        lookup("#treePane").disableProperty().bind(getPlaying());
        lookup("#naviButtons").disableProperty().bind(getPlaying());
    }

    @Override
    public final void shutdown() {
        super.shutdown();
        // stop thinking
        onPonderToggled(false);
        setBusy(false);

        ComputerGobanController controller = this;
        if (controller.console != null) {
            controller.console.hide();
        }
        LogViewerRegistry.closeAll();
        EngineManager.getInstance().shutdownAll();
        logger.info("onStop() finished");
    }

    public final ComputerGobanSceneFactory getComputerSceneFactory() {
        return (ComputerGobanSceneFactory) super.getLocalFactory();
    }

    private ComputerGobanSceneFactory createSceneFactory() {
        return new ComputerGobanSceneFactory(this);
    }

    private void cleanupConsole() {
        if (console != null) {
            console.hide();
        }
        LogViewerRegistry.closeAll();
    }

    @Override
    protected final void resetGame() {
        super.resetGame();
        gtpObserver.reset();
    }

    /**
     * Starts a new match between computer engines.
     */
    public final void showStartGameDialog() {

        // Does nothing while a GTP game is active.
        if (isGameActive()) {
            return;
        }

        // Ask confirmation to the user to progress game.
        if (!confirmDiscardChanges()) {
            return;
        }

        // Show game-start dialog if programs setting is not empty
        if (!Programs.getInstance().loadPrograms().isEmpty()) {

            ComputerGobanController controller = this;

            controller.clearComment();
            StartGameDialog dialog = new StartGameDialog();
            StartGameController controller2 = dialog.getController();
            controller2.restoreGameInfo(controller.getSgf());
            controller2.setComputerGobanController(controller);

            // show a message while the game is being prepared
            controller.appendMessage(Resources.getString("comp.preparingGame"));

            // show dialog and wait for user action
            Optional<ButtonType> result = dialog.showAndWait();
            // OK shuts down every running engine before the match, so no earlier engine process is
            // left running. The current record is kept unless the dialog asks for a new game.
            if (result.isPresent()) {
                if (result.get() == ButtonType.OK) {
                    // Stop all engine processes
                    EngineManager.getInstance().shutdownAll();
                    // start game
                    if (controller2.isNewGame()) {
                        // the new board takes the game's size, so the engines' boardsize finds it
                        // and does not start yet another game, which would drop the players' names
                        controller.getBoardSize().set(controller2.getBoardSize());
                        controller.newBoard(false);
                    }
                    controller.getCommentArea().setText(Resources.getString("comp.program.starting"));

                    controller.startMatch(controller2);

                } else if (result.get() == StartGameDialog.PROGRAM_SETTING) {
                    EngineManager.getInstance().editPrograms();
                }
            }
        }

        // Program setting is empty, launch the program setting dialog automatically
        else {
            Goban.showInfo(Resources.getString("comp.program.setupProgramFirst"));
            EngineManager.getInstance().editPrograms();
        }
    }


    private void startNewGame() {

        clearComment();

        StartGameDialog dialog = new StartGameDialog();
        StartGameController startGameCtrl = dialog.getController();
        startGameCtrl.restoreGameInfo(getSgf());
        startGameCtrl.setComputerGobanController(this);

        // show a message while the game is being prepared
        appendMessage(Resources.getString("comp.preparingGame"));

        Optional<ButtonType> result = dialog.showAndWait();
        if (result.isPresent()) {
            if (result.get() == ButtonType.OK) {
                // Stop all engine processes
                EngineManager.getInstance().shutdownAll();
                if (startGameCtrl.isNewGame()) {
                    newBoard(false);
                }
                getCommentArea().setText(Resources.getString("comp.program.starting"));

                startMatch(startGameCtrl);

            } else if (result.get() == StartGameDialog.PROGRAM_SETTING) {
                EngineManager.getInstance().editPrograms();
            }
        }
    }

    /**
     * Creates match object from the game information provided by the controller and
     * calls setupMatch() to setup computer engines and starts playing game.
     * @param startGameCtrl The controller which provides game information
     */
    private synchronized void startMatch(StartGameController startGameCtrl) {
        try {
            setBusy(true);
            match = startGameCtrl.getMatch();
            // With a handicap of 0 or 1, black moves first; from 2 stones on, white moves first.
            boolean blackTurn = match.getHandicap() < 2;
            if (match.isKeepBoard()) {
                // Replay the game record up to the current node
                ResumeHelper helper = new ResumeHelper();
                // Resuming passes the existing moves to the match as nodes, and the side to move
                // comes from the replay instead of the handicap.
                helper.replay(blackTurn, getSgf().getBoardSize(), getSgf().getCurrentNode()).
                                forEach(match::addSetupCommand);
                blackTurn = helper.isBlackToMove();
            } else {
                gtpObserver.reset();
            }
            match.setBlackToMove(blackTurn);
            setupMatch(this.match);
        } catch (NullPointerException ex) {
            Goban.showError(ex);
        } catch (IllegalArgumentException ex) {
            Goban.showError(Resources.getString("comp.program.setting.unsupportedBoardSize"), ex);
        }
    }

    private void setCursor(Cursor cursor) {
        getCursor().set(cursor);
    }

    /**
     * Sets up the engines with given match data, and starts GTP controller.
     * @param match match object which has initial data
     */
    private void setupMatch(final Match match) {

        setCoordinatesStyle(new AlphaNumCoordinates(getBoardSizeValue()));
        setHumanTurn(false);
        setEnabled(true);
        showEngineLogViewers();

        // prior confirmation of the need of the second column of candidate list
        boolean includeScoreColumn = match.getBlackPlayer() instanceof KataGoEngine ||
                                     match.getWhitePlayer() instanceof KataGoEngine;
        gtpObserver.getCandidatesTable().buildColumns(includeScoreColumn);

        // GTP game controller. This object has responsibility to orchestrate game and
        // dispatch GTP commands to computer engines.
        gtpController = new ComputerGobanGtpGenMoveAnalyzerController(this);

        gtpController.addListener(gtpObserver);

        // Create a background service to set up the match on the GTP controller.
        setupService = new GtpCtrlSetupService(match);
        // On success, attach log parsers to engines and start the game
        setupService.setOnSucceeded(event -> {
            LogViewerRegistry.hideAll();

            logger.info("Setup succeeded");
            clearComment();

            GtpEngine blackPlayer = match.getBlackPlayer();
            GtpEngine whitePlayer = match.getWhitePlayer();

            // setup parsers and register them to engines
            if (blackPlayer.isComputer()) {
                LogParser<CandidateListFX, CandidateFX> parser1 = OutputImageDialog.createParserForEngine(
                        blackPlayer, CandidateFactoryFX.getInstance());
                gtpObserver.setBlackLogParser(parser1);
                blackPlayer.addListener(new EngineLogListener(parser1));
            }
            if (whitePlayer.isComputer()) {
                LogParser<CandidateListFX, CandidateFX> parser2 = OutputImageDialog.createParserForEngine(
                        whitePlayer, CandidateFactoryFX.getInstance());
                gtpObserver.setWhiteLogParser(parser2);
                whitePlayer.addListener(new EngineLogListener(parser2));
            }

            // Create a background thread to start GTP Controller.
            startService = new GtpCtrlStartService();
            startService.start();
        });

        // A failed setup leaves no game running: the controller is deactivated and stopped, and
        // setBusy(false) tears down the rest.
        setupService.setOnFailed(event -> {
            gtpController.setActive(false);
            gtpController.stop();
            Goban.showError(Resources.getString("comp.newgame.setupMatchFailed"),
                    setupService.getException());
            setBusy(false);
            clearComment();
        });

        setupService.start();
    }

    /**
     * Attaches log parsers to the computer engines of the match.
     *
     * @param match Match object which holds engines.
     */
    private void attachParsers(Match match) {

        GtpEngine blackPlayer = match.getBlackPlayer();
        GtpEngine whitePlayer = match.getWhitePlayer();

        // setup parsers and register them to engines
        if (blackPlayer.isComputer()) {
            LogParser<CandidateListFX, CandidateFX> parser1 = OutputImageDialog.createParserForEngine(
                    blackPlayer, CandidateFactoryFX.getInstance());
            gtpObserver.setBlackLogParser(parser1);
            blackPlayer.addListener(new EngineLogListener(parser1));
        }
        if (whitePlayer.isComputer()) {
            LogParser<CandidateListFX, CandidateFX> parser2 = OutputImageDialog.createParserForEngine(
                    whitePlayer, CandidateFactoryFX.getInstance());
            gtpObserver.setWhiteLogParser(parser2);
            whitePlayer.addListener(new EngineLogListener(parser2));
        }
    }

    public final void suspendGame() {
        appendMessage(Resources.getString("comp.suspend.message"));
        setBusy(false);
    }

    /**
     * Checks whether a GTP game is in progress.
     * @return true if the GTP controller is active
     */
    public final boolean isGameActive() {
        if (gtpController == null || !gtpController.isActive()) {
            return false;
        }
        return true;
    }

    final void setBusy(boolean busy) {
        // busy mirrors the playing property, which disables the tree pane and navigation buttons
        // through the bindings in setUp.
        getPlaying().set(busy);
        if (busy) {
            setCursor(Cursor.WAIT);
            // Save the max show moves setting and reset it while playing game
            savedMoveCount = ViewSettings.getInstance().maxShowMovesProperty().get();
            ViewSettings.getInstance().maxShowMovesProperty().setValue(0);
        } else {
            // false tears down everything a match started: the match, pondering, review, both
            // services, the GTP controller, all engines and the human player. Setup failure and
            // shutdown use this same path.
            match = null;
            setCursor(Cursor.DEFAULT);
            onPonderToggled(false);
            if (reviewController != null && getReviewing().get()) {
                reviewController.shutdown();
            }
            if (setupService != null) {
                setupService.cancel();
            }
            if (startService != null) {
                startService.cancel();
            }
            if (gtpController != null) {
                gtpController.setActive(false);
                gtpController.stop();
            }
            EngineManager.getInstance().shutdownAll();
            humanPlayer = null;
            setEnabled(false);
            // recover max show moves
            if (savedMoveCount >= 0) {
                ViewSettings.getInstance().maxShowMovesProperty().set(savedMoveCount);
            }
        }
    }

    private static void shutdownEngines() {
        EngineManager.getInstance().shutdownAll();
    }

    /**
     * Appends the message to the comment text area on the JavaFX Application Thread,
     * unless the text already ends with it.
     *
     * @param msg a message to be displayed
     */
    public final void appendMessage(final String msg) {

        // Null or empty messages are ignored.
        if (msg == null || msg.isEmpty()) {
            return;
        }
        // Posted to the JavaFX thread so background services can call it. A message is skipped if
        // the text already ends with it, and a newline is added only between messages.
        Platform.runLater(() -> {
            TextArea ta = getCommentArea();
            if (!ta.getText().endsWith(msg)) {
                if (!ta.getText().isEmpty()) {
                    ta.appendText("\n");
                }
                ta.appendText(msg);
            }
        });
    }

    /**
     * Check the state of the application whether human player can play move or not.
     * @return true if the player can play. This returns false when the application is
     * in pure computer game mode.
     */
    private boolean isAwaitingHumanMove() {
        // humanPlayer is null again after each setBusy(false), so this is false once a game has
        // ended, even if myTurn is still set.
        if (!getMyTurn().get() || humanPlayer == null) {
            return false;
        } else {
            return true;
        }
    }

    private void setHumanTurn(boolean humanTurn) {

        getMyTurn().set(humanTurn);

        // The wait cursor and thinking state are on only during the computer's turn in a GTP game;
        // otherwise both are cleared.
        if (!humanTurn && isGameActive()) {
            // Computer's turn in an ongoing game.
            setCursor(Cursor.WAIT);
            setEnabled(true);
        } else {
            // Human's turn, or no game in progress.
            setCursor(Cursor.DEFAULT);
            setEnabled(false);
        }
    }

    /**
     * Turn on/off the thinking state. This method will be called while thinking/hinting.
     * Cursor shape will also be changed to wait cursor while thinking unless pondering.
     *
     * @param enabled true: thinking, false: not thinking
     */
    @Override
    public final void setEnabled(final boolean enabled) {

        getThinking().set(enabled);
        // While pondering, the cursor stays at the default even when thinking.
        if (enabled && !getPondering().get()) {
            Platform.runLater(() -> setCursor(Cursor.WAIT));
        } else {
            Platform.runLater(() -> setCursor(Cursor.DEFAULT));
            // Turning thinking off also ends reviewing.
            if (getReviewing().get()) {
                getReviewing().setValue(false);
            }
        }
    }

    /**
     * Callback method, called from SGF Panel after user clicked/dragged an
     * intersection.
     *
     * @param s
     *            start point
     * @param e
     *            end point
     */
    @Override
    public final synchronized void handleMove(Point s, Point e) {

        // ゲームを進行していない時は通常どおり着手を処理する。
        if (!isGameActive()) {
            // Outside a GTP game (isGameActive() false), moves are edited normally. During a game a
            // move is accepted only while isAwaitingHumanMove() is true. The human turn is
            // switched off before the move is played, so a second click is rejected. The vertex
            // built from the start point s is then queued as the reply to the pending genmove.
            super.handleMove(s, e);
        }
        // ゲーム中は人間の操作に対する規制を行う。
        else {
            // 人間の手番でない場合は操作を拒絶する
            if (!isAwaitingHumanMove()) {
                return;
            }
            // 人間の操作を無効にする
            setHumanTurn(false);
            // ボードに着手する
            super.handleMove(s, e);
            // 着手の文字列表現を取得する
            Vertex v = new Vertex(s.x, s.y, getBoardSizeValue());
            // 人間プレイヤーのキューに送る。
            humanPlayer.enqueue(v.toString());
        }
    }

    @Override
    public final void pass() {
        super.pass();
        // The pass is always played on the board; it is sent to the game only while a human move
        // is awaited.
        if (isAwaitingHumanMove()) {
            setHumanTurn(false);
            humanPlayer.sendPass();
        }
    }

    /**
     * When the human resigned this game.
     */
    public final void resignGame() {
        if (isAwaitingHumanMove()) {
            setHumanTurn(false);
            humanPlayer.sendResign();
            setCursor(Cursor.DEFAULT);
        }
    }

    public final ComputerGobanGtpObserver getGtpObserver() {
        return gtpObserver;
    }

    /**
     * Returns the black engine of the current match
     *
     * @return GtpEngine object or null when no match exists
     */
    final GtpEngine getBlackEngine() {
        // match is null before a game and after setBusy(false).
        return match == null ? null : match.getBlackPlayer();
    }

    /**
     * Returns the white engine of the current match
     *
     * @return GtpEngine object or null when no match exists
     */
    final GtpEngine getWhiteEngine() {
        return match == null ? null : match.getWhitePlayer();
    }

    /**
     * Callback method
     */
    private void onPonderToggled(Boolean ponderSelected) {

        // when the user pressed start-ponder button, PonderController gets created and stored as a field.
        // in the callback, the controller instance have responsibility to control the thinking thread.
        // When the user pressed stop-ponder button, PonderController instance will be shut down and the ponder
        // thread also will be interrupted.
        if (ponderSelected) {
            // Called by the pondering listener from setUp, and directly with false from
            // shutdown and setBusy. With no programs configured, the property is switched back off
            // on the JavaFX thread after the info and the program editor.
            if (Programs.getInstance().loadPrograms().isEmpty()) {
                Platform.runLater(() -> {
                    Goban.showInfo(Resources.getString("comp.program.setupProgramFirst"));
                    EngineManager.getInstance().editPrograms();
                    getPondering().setValue(false);
                });
            } else {
                // Without a default engine, the dialog chooses one. Its OK path sets pondering to
                // true again, which re-enters this method.
                if (EngineManager.getInstance().getEngine() == null) {
                    showPonderDialog();
                } else {
                    ponderController = new PonderController();
                    ponderController.bindPeriod(getPonderPeriod());
                    ponderController.bindWriteLog(getPonderWriteLog());
                    startPonder(EngineManager.getInstance().getEngine());
                }
            }
        } else {
            // Stopping prefers the ponder controller; the review controller is shut down only when
            // there is no ponder controller.
            if (ponderController != null) {
                removeModelListener(ponderController);
                ponderController.shutdown();
                if (getPondering().get()) {
                    getPondering().setValue(false);
                }
            } else if (reviewController != null) {
                reviewController.shutdown();
            }
        }
    }

    /**
     * Shows a dialog and prepare a new engine.
     */
    private void showPonderDialog() {
        // change status temporarily
        getPondering().setValue(false);

        // Pondering was set to false first so that setting it to true below is a change. The
        // ChangeListener fires only on changes, and the true value re-enters onPonderToggled.
        // Setting false also shut down any previous ponder controller through the same listener.
        PonderDialog dialog = new PonderDialog();
        ponderController = dialog.getPonderController();
        ponderController.bindPeriod(getPonderPeriod());
        ponderController.bindWriteLog(getPonderWriteLog());
        Optional<ButtonType> result = dialog.showAndWait();
        if (result.isPresent() && result.get() == ButtonType.OK) {
            dialog.close();
            String name = ponderController.getSelectedEngineName();
            // record the selected program name for the future use
            Settings.putString("ProgramChooser", name);
            EngineManager.getInstance().addEngineFromProgram(name);
            // start pondering
            getPondering().setValue(true);
        } else if (result.isPresent() && result.get() == StartGameDialog.PROGRAM_SETTING) {
            ponderController = null;
            Platform.runLater(() -> getPondering().setValue(false));
            EngineManager.getInstance().editPrograms();
        } else {
            // the user cancelled dialog
            ponderController = null;
            Platform.runLater(() -> getPondering().setValue(false));
        }
    }

    private static Program prepareProgram(Program program) {
        // lowercase
        String name = program.getName().toLowerCase();
        // if the selected engine name contains "leela" or "sai", remove the "--noponder" option
        if (name.contains("leela") || name.contains("sai")) {
            List<String> args = new ArrayList<>();
            for (String arg : program.getArgs()) {
                if (!"--noponder".contentEquals(arg)) {
                    args.add(arg);
                }
            }
            program.setArgs(args.toArray(new String[0]));
        }
        return program;
    }

    /**
     * Starts pondering by the specified engine. The PonderController instance
     * handles the pondering process.
     *
     * @param engine engine to ponder.
     */
    private void startPonder(GtpComputerEngine engine) {

        if (engine == null) {
            logger.warning("engine is null.");
            getPondering().setValue(false);
            return;
        }
        // Show a warning dialog if the engine does not support small board and set
        // pondering mode to false.
        if (getBoardSizeValue() < 19 && !engine.supportsSmallBoard()) {
            Goban.showWarning(engine + " " +
                    Resources.getString("comp.program.smallBoardNotSupported"));
            ponderController = null;
            Platform.runLater(() -> getPondering().setValue(false));
            return;
        }

        Node currentNode = getSgf().getCurrentNode();
        if (currentNode == null) {
            getPondering().setValue(false);
            return;
        }
        getCommentArea().setText(Resources.getString("comp.program.starting"));
        // restore the max show moves setting if it is zero
        if (ViewSettings.getInstance().maxShowMovesProperty().get() == 0) {
            int number = savedMoveCount > 0 ? savedMoveCount : 10;
            ViewSettings.getInstance().maxShowMovesProperty().set(number);
        }
        ViewSettings.getInstance().moveNumberShowingProperty().set(false);
        StartEngineService service = new StartEngineService(engine);
        // The ponder controller gets its engine and is added as a model listener only after the
        // engine has started; only then is its thread started.
        service.setOnSucceeded(event -> {
            clearComment();
            LogViewerRegistry.showFor(engine);
            // Register a ponder engine to the waiting ponder controller, and start
            // ponder operation, then attached as a model listener
            ponderController.setEngine(engine);
            ponderController.setHintHandler(ComputerGobanController.this);
            ponderController.setGtpObserver(gtpObserver);
            addModelListener(ponderController);
            // Enable controls
            setEnabled(true);
            // start ponder thread
            ponderController.start();
        });
        service.setOnFailed(event -> {
            service.showStartFailure();
            getPondering().setValue(false);
        });
        service.start();
    }

    /**
     * Passes game log to record area in the GUI.
     *
     * @param result created game record object
     */
    @Override
    public final void setLog(GameRecordBuilder<CandidateListFX> result) {

        // Nothing is recorded unless the builder has a log, data and a successful response.
        if (result == null || result.getLog() == null || result.getData() == null) {
            return;
        }

        final GtpResponse resp = result.getData().getResponse();

        if (resp == null) {
            return;
        } else if (!resp.isSuccess()) {
            logger.warning(result.getData().getCommand() + " -> " + resp);
            return;
        }

        final Vertex v = resp.getVertex();

        if (v == null) {
            logger.warning("Vertex is null.");
        } else {
            // A resign vertex is still passed on below; only the message is added here.
            if (v.isResign()) {
                appendMessage(Resources.getString("resign"));
            }
        }

        if (v != null && result.getData() != null) {
            // The response is re-wrapped as a play command for the side that moved, such as play b
            // plus the vertex, so the observer records it like a played move. While pondering it
            // is recorded as a move. While reviewing, the board first moves to the result's node
            // and the move is recorded as a variation.
            final GtpCommand playCmd = new GtpCommand("play", result.isBlack() ? "b" : "w", v.toString());
            result.setData(new GtpData(playCmd, result.getData().getResponse()));
            // Render the move
            if (getPondering().get()) {
                gtpObserver.handleMoveResult(result);
            } else if (getReviewing().get()) {
                getSgf().setCurrentNode(result.getNode());
                gtpObserver.applyMoveResult(result);
            }
            refreshCandidates();
        }

        // Notify ponder controller to take over controls
        if (getPondering().get() && ponderController != null) {
            ponderController.onUpdateValueFinished();
        } else if (getReviewing().get() && reviewController != null) {
            reviewController.onUpdateValueFinished();
        }
    }

    /**
     * Refresh candidate table.
     */
    final void refreshCandidates() {
        // setBusy(true) sets this to 0 for a game, so the table is not refreshed here during a
        // game.
        if (ViewSettings.getInstance().maxShowMovesProperty().get() > 0) {
            gtpObserver.getCandidatesTable().refresh();
        }
    }

    /**
     * Shows log viewers of all engines.
     */
    public static void showEngineLogViewers() {
        EngineManager.getInstance().getEngines().forEach(LogViewerRegistry::showFor);
    }

    public final GtpHumanPlayer getHumanPlayer() {
        // Created lazily and dropped by setBusy(false), so each game after a teardown gets a new
        // player with an empty queue.
        if (humanPlayer == null) {
            humanPlayer = new GtpHumanPlayer();
        }
        return humanPlayer;
    }

    /**
     * Lets the user choose an engine, starts it and shows the review dialog.
     */
    public final void openReview() {

        GtpComputerEngine engine = EngineManager.getInstance().chooseEngine();
        if (engine == null) {
            // the user press cancelled
            return;
        }

        // Show warning if the engine does not support small board.
        if (getBoardSizeValue() < 19 && !engine.supportsSmallBoard()) {
            Goban.showWarning(engine.getName() + " " +
                    Resources.getString("comp.program.smallBoardNotSupported"));
        }
        getCommentArea().setText(Resources.getString("comp.program.starting"));
        StartEngineService service = new StartEngineService(engine);
        // The dialog is shown only after the engine has started. If the dialog closes without a
        // button, nothing further happens.
        service.setOnSucceeded(event -> {
            ReviewDialog dialog = new ReviewDialog();
            dialog.getController().setHintHandler(this);
            Optional<ButtonType> result = dialog.showAndWait();
            if (!result.isPresent()) {
                return;
            }
            if (result.get() == ButtonType.OK) {
                startReview(engine, dialog);
            } else if (result.get() == StartGameDialog.PROGRAM_SETTING) {
                EngineManager.getInstance().editPrograms();
            }
        });
        service.setOnFailed(event -> service.showStartFailure());
        service.start();
    }

    private void startReview(final GtpComputerEngine engine, ReviewDialog dialog) {
        clearComment();
        setEnabled(true);
        // reviewing is set before the review starts; a later setEnabled(false) clears it.
        getReviewing().setValue(true);
        appendMessage(Resources.getString("comp.hint.thinking"));
        LogViewerRegistry.showFor(engine);
        reviewController = dialog.getController();
        reviewController.setHintHandler(this);
        reviewController.setEngine(engine);
        reviewController.setGtpObserver(gtpObserver);
        // The observer takes the review settings before startReview, so variations are recorded
        // with them.
        gtpObserver.setNumOfRecordVariations(reviewController.getNumOfRecordVariations());
        gtpObserver.setRecordHotSpot(reviewController.getRecordHotSpotProperty());
        gtpObserver.setRecordGoodProperty(reviewController.getRecordGoodProperty());
        reviewController.startReview();
    }

    /**
     * Starts an engine and opens its console.
     */
    public final void openConsole() {

        // By default, use the default engine.
        GtpComputerEngine engine = EngineManager.getInstance().getEngine();
        // If the engine not exists, give a chance to the user to create a new one.
        if (engine == null) {
            engine = EngineManager.getInstance().chooseEngine();
        }
        // user pressed cancelled
        if (engine == null) {
            return;
        }
        // Show warning if the engine does not support small board.
        if (getBoardSizeValue() < 19 && !engine.supportsSmallBoard()) {
            Goban.showWarning(engine.getName() + " " +
                    Resources.getString("comp.program.smallBoardNotSupported"));
        }

        final GtpComputerEngine hintEngine = engine;

        ComputerGobanController controller = this;
        // An open console is focused instead of starting the engine again.
        if (console != null && controller.console.isShown()) {
            controller.console.focus();
        } else {
            StartEngineService service = new StartEngineService(hintEngine);
            service.setOnSucceeded(event -> {
                clearComment();
                // Initialize engine console GUI and set the specified engine
                controller.console = new Console();
                ConsoleController controller1 = controller.console.getController();
                controller1.setEngine(hintEngine);
                controller.console.show(Resources.getString("comp.program.console"));
            });
            service.setOnFailed(event -> service.showStartFailure());
            service.start();
        }
    }

    // ### Console/Analyzer ######################################################################

    /**
     * Start a console to give engines directly commands.
     *
     * @param engine The engine to be console target
     */
    private void startConsole(GtpComputerEngine engine) {
        if (console != null && console.isShown()) {
            console.focus();
        } else {
            StartEngineService service = new StartEngineService(engine);
            service.setOnSucceeded(event -> {
                clearComment();
                // Initialize engine console GUI and set the specified engine
                console = new Console();
                ConsoleController controller = console.getController();
                controller.setEngine(engine);
                console.show(Resources.getString("comp.program.console"));
            });
            service.setOnFailed(event -> service.showStartFailure());
            service.start();
        }
    }

    private boolean isHintActive() {
        return getReviewing().get();
    }

    // ### Window management #####################################################################

    /**
     * Copy current game tree to a new window.
     */
    public final void openCopyWindow() {

        ComputerGobanController controller = this;

        Stage stage = new Stage();
        LocalGobanController gobanController = new LocalGobanController(stage);
        LocalSceneFactory factory = gobanController.getLocalFactory();
        stage.setTitle(factory.getTitle());
        stage.setScene(factory.getScene());
        stage.getIcons().add(Resources.loadImage("icon.png"));
        stage.show();
        // The offset is applied after show(), once the stage has a position, and moves the copy 20
        // pixels right and down.
        stage.setX(stage.getX() + 20);
        stage.setY(stage.getY() + 20);

        factory.getLocalController().setUp();
        // The copy gets the record as SGF text plus the current path, so it opens at the same node
        // in its own window.
        factory.getLocalController().getSgf().parseString(controller.getSgf().toString());

        SgfTreePath path = controller.getSgf().getCursorPath();
        factory.getLocalController().getSgf().setCursorPath(path);
    }

    private void openBoardWindow() {
        Stage stage = new Stage();
        LocalGobanController gobanController = new LocalGobanController(stage);
        LocalSceneFactory factory = gobanController.getLocalFactory();
        stage.setTitle(factory.getTitle());
        stage.setScene(factory.getScene());
        stage.getIcons().add(Resources.loadImage("icon.png"));
        stage.show();
        stage.setX(stage.getX() + 20);
        stage.setY(stage.getY() + 20);
        factory.getLocalController().setUp();
        factory.getLocalController().getSgf().parseString(getSgf().toString());
        SgfTreePath path = getSgf().getCursorPath();
        factory.getLocalController().getSgf().setCursorPath(path);
    }

    private void clearComment() {
        Platform.runLater(() -> {
            try {
                // Runs on the JavaFX thread; an IndexOutOfBoundsException while clearing is only
                // printed.
                if (getCommentArea() != null && getCommentArea().getLength() > 0) {
                    logger.fine("Clear comment");
                    getCommentArea().clear();
                }
            } catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }
        });
    }

    public final boolean isPonderingEnabled() {
        return getPondering().get();
    }

    public static GtpComputerEngine getPonderEngine() {
        return EngineManager.getInstance().getEngine();
    }

    @Override
    protected final LocalSceneFactory newLocalFactory() {
        return createSceneFactory();
    }

    @Override
    public final LocalSceneFactory getLocalFactory() {
        return (ComputerGobanSceneFactory) super.getLocalFactory();
    }

    @Override
    protected final GobanDrawerSet createPanel() {
        return createSceneFactory();
    }

    @Override
    public final GobanDrawerSet getPanel() {
        return (ComputerGobanSceneFactory) super.getLocalFactory();
    }

//    ###########################################################################

    /**
     * Background service which runs the GTP controller and stops it when finished.
     */
    private class GtpCtrlStartService extends Service<Void> {

        protected Task<Void> createTask() {
            return new Task<Void>() {
                /**
                 * Note: called in background thread.
                 */
                protected Void call() throws Exception {
                    return runGtpStart();
                }

                // Runs the whole game and returns only when the controller's run() returns.
                private Void runGtpStart() {
                    // Start GTP Controller.
                    gtpController.run();
                    return null;
                }
            };
        }

        /**
         * The controller is stopped however run() ends: normally, through cancel from
         * setBusy(false), or by an exception.
         */
        @Override
        protected void succeeded() {
            super.succeeded();
            gtpController.stop();
        }

        @Override
        protected void cancelled() {
            super.cancelled();
            gtpController.stop();
        }

        @Override
        protected void failed() {
            super.failed();
            if (getException() != null) {
                Goban.showError(getException());
            }
            gtpController.stop();
        }
    }


    class GtpCtrlSetupService extends Service<Void> {
        final Match match;

        public GtpCtrlSetupService(Match match) {
            this.match = match;
        }

        protected Task<Void> createTask() {
            return new Task<Void>() {
                /**
                 * Note: called in background thread.
                 */
                protected Void call() throws IOException {
                    return runSetup();
                }

                // Runs on a background thread. An IOException fails the service, which triggers
                // onFailed in setupMatch.
                private Void runSetup() throws IOException {
                    logger.info("Waiting setup...");
                    gtpController.startMatch(match);
                    return null;
                }
            };
        }
    }

    /**
     * The wrapper class of the player who is a human. This object will receive
     * commands and data asynchronously from GtpGameController and the human
     * player.
     */
    public class GtpHumanPlayer extends BaseGtpEngine {

        private final static String PROTOCOL_VERSION = "1.0";
        private final static String VERSION = "1.0";

        /**
         * A queue to exchange data asynchronously
         */
        private final BlockingQueue<String> inputQueue = new ArrayBlockingQueue<String>(1);

        private final Semaphore semaphore = new Semaphore(1);

        private GtpHumanPlayer() {
        }

        @Override
        public void reset() {
        }

        @Override
        public final void start() throws IOException {
            // Drops a reply left over from an earlier game, so the first command of this game does
            // not take it.
            inputQueue.clear();
            super.start();
        }

        @Override
        protected final String getDefaultName() {
            return Resources.getString("comp.you");
        }

        /**
         * Returns the queue which receives the human's responses
         *
         * @return the input queue
         */
        private BlockingQueue<String> getInputQueue() {
            return inputQueue;
        }

        /*
         * Sends "resign" as the human's response.
         */
        public final void sendResign() {
            try {
                inputQueue.put("resign");
            } catch (InterruptedException e) {
                e.printStackTrace();
                ComputerGobanController.logError(e);
            }
        }

        /*
         * Sends "pass" as the human's response.
         */
        public final void sendPass() {
            try {
                inputQueue.put("pass");
            } catch (InterruptedException e) {
                e.printStackTrace();
                ComputerGobanController.logError(e);
            }
        }

        /*
         * Returns true while a game is in progress.
         */
        @Override
        public final boolean isHumanTurn() {
            return isGameActive();
        }

        /**
         * It is assumed that humans are able to understand whether the input is legal or not
         * so this method always return true.
         */
        @Override
        public final boolean supportsSmallBoard() {
            return true;
        }

        @Override
        public final boolean isComputer() {
            return false;
        }

        @Override
        public final Future<GtpData> submitCommand(final GtpCommand cmd) {

            System.out.println("[" + getName() + "] " + cmd);

            // Each command becomes a task on the shared executor, and its reply is the next string
            // taken from inputQueue. The semaphore lets only one command at a time run
            // handleCommand and wait on the queue, so each reply stays paired with its command.
            FutureTask<GtpData> future = new FutureTask<>(() -> {
                GtpData data;
                try {
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    return new GtpData(cmd, GtpResponse.FAILURE);
                }
                try {
                    handleCommand(cmd);
                    setLastResponseId(cmd.getId());
                    // Blocks until a reply arrives. handleCommand queues one at once for every
                    // command except genmove, whose reply is the human's move queued by
                    // handleMove, sendPass or sendResign.
                    String response = inputQueue.take();
                    GtpResponse resp = GtpResponse.create(cmd.getId(), true, response);
                    System.out.println("[" + getName() + "] " + resp);
                    data = new GtpData(cmd, resp);
                } catch (InterruptedException e) {
                    // An interrupted wait ends the command with GtpResponse.FAILURE instead of a
                    // reply.
                    return new GtpData(cmd, GtpResponse.FAILURE);
                } finally {
                    semaphore.release();
                }
                return data;
            });
            TaskExecutor.submit(future);
            return future;
        }

        private void handleCommand(GtpCommand cmd) {

            final String s = cmd.getName();
            final String[] ss = cmd.getArgs().split(" ");

            switch (s) {
            // These commands get an empty successful reply; the board state is kept by the viewer,
            // not by this player.
            case "boardsize":       // do not care; should be the same value with the sgf viewer
            case "clear_board":     // do not care; same as above
            case "komi":            // do not care; same as above
            case "play":            // do not care; human will working with their own behavior
            case "showboard":       // do not care; used by other AIs
                enqueue("");
                break;
            case "protocol_version":
                enqueue(PROTOCOL_VERSION);
                break;
            case "name":
                enqueue(getName());
                break;
            case "version":
                enqueue(VERSION);
                break;
            case "known_command":   // test if this dummy engine supports the given command
                // The arguments are split on single spaces, and only the first word is checked.
                enqueue(supportsCommand(ss[0]) ? "true" : "false");
                break;
            case "list_commands": {
                // Replies with GtpCommander.commands joined by newlines, one command per line.
                enqueue(getByoYomiTime());
                break;
            }
            // No reply is queued here, so the task waits in take() until the human moves, passes
            // or resigns. setHumanTurn touches JavaFX state, so it is posted with runLater.
            case "genmove": {
                Platform.runLater(() -> setHumanTurn(true));
                break;
            }
            // After scheduling the teardown this falls through to default, so quit also gets an
            // empty reply.
            case "quit":
                // exit game and terminate the engine process
                Platform.runLater(() -> setBusy(false));
            default:
                enqueue("");
                break;
            }
        }


        private static String getByoYomiTime() {
            return String.join("\n", GtpCommander.commands);
        }

        private void enqueue(String response) {
            try {
                inputQueue.put(response);
            } catch (InterruptedException e) {
                e.printStackTrace();
                ComputerGobanController.logError(e);
            }
        }
    }
}
