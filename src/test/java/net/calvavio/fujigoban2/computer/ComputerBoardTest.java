/*
 * Drives the computer board end to end through its JavaFX windows against the GNU Go executable.
 * It covers registering, testing, editing and deleting programs, the advanced settings dialogs of
 * two programs, the default engine's log and console, human-versus-program and
 * program-versus-program games, and two rules about choosing and starting engines. Each test first
 * writes the program list and the chosen-program setting with programs(...), then opens the board
 * through the main menu with openBoard. It then acts on nodes looked up by CSS selector in the
 * newest showing window through find and the helpers built on it. Actions that open a dialog are
 * queued with FxRunner.later and followed by a polling wait for one of that dialog's nodes, while
 * plain state changes go through FxRunner.run or FxRunner.call. After each test, close hides every
 * window, shuts engines down and saves an empty program list.
 */
package net.calvavio.fujigoban2.computer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListView;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import net.calvavio.fujigoban2.FxRunner;
import net.calvavio.fujigoban2.Main;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.Settings;
import net.calvavio.gtp.engine.GtpLocalProcessEngine;
import net.calvavio.gtp.server.JsonServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The computer board opened from the main menu, with GNU Go: programs, the default engine with its
 * log, games, the console and the copy to an editor board.
 */
class ComputerBoardTest {

    /**
     * Path of the GNU Go executable that every test starts, either directly or through a wrapper
     * script.
     */
    private static final String GNUGO = "/usr/games/gnugo";

    @BeforeAll
    static void gnugo() {
        // assumeTrue aborts rather than fails, so without an executable GNU Go the whole class is
        // reported as skipped.
        assumeTrue(new File(GNUGO).canExecute(), "no " + GNUGO);
    }

    @AfterEach
    void close() throws Exception {
        // Hiding every window, dialogs included, keeps the next test's find from landing on a
        // leftover node, because find only searches showing windows.
        FxRunner.run(() -> FxRunner.windows().forEach(Window::hide));
        EngineManager.getInstance().shutdownAll();
        // Saves an empty program list and removes the ProgramChooser setting, so the next test
        // starts with nothing registered or chosen.
        programs(null);
    }

    @Test
    void programsAddedTestedEditedDeleted() throws Exception {
        // a local program in a folder with a space, started with no arguments
        Path script = Files.createDirectories(Paths.get("target", "home", "my engines"))
                .resolve("go-gtp").toAbsolutePath();
        // The wrapper execs GNU Go in GTP mode and appends whatever arguments it gets through
        // "$@", so the text typed into #mArgs reaches GNU Go.
        Files.writeString(script, "#!/bin/sh\nexec " + GNUGO + " --mode gtp \"$@\"\n");
        // setExecutable returns false when the permission could not be changed, and the program
        // test further on needs the script to run.
        assertTrue(script.toFile().setExecutable(true));
        int port;
        // Binding port 0 lets the system pick a free port; the socket is closed at once so the
        // server below can bind that same number.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // A GTP server on that port in front of a second GNU Go process; the remote program added
        // below reaches it with the key k1.
        JsonServer server = new JsonServer(port, new GtpLocalProcessEngine(GNUGO, "--mode", "gtp"), "k1");
        // start runs on its own thread so the test thread can go on to drive the UI; the finally
        // block closes the server.
        Thread t = new Thread(() -> {
            try {
                server.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // As a daemon, the server thread cannot keep the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
        try {
            programs(null);
            // replaceEngines is called after the list was emptied, so the manager starts from no
            // programs.
            EngineManager.getInstance().replaceEngines();
            openBoard();
            // with no program the list comes up by itself
            waitFor("#mListView");
            open("#mListView", "comp.program.new");
            text("#mPath", script.toString());
            text("#mArgs", "");
            fire("#mTestButton");
            waitText("#mTestResult", "OK");
            // The name field is matched by pattern because the reply only fixes the major version
            // 3.
            waitText("#mName", "GNU Go 3\\.\\d+");
            String name = text("#mName");
            // Testing a new program also makes it the chosen one: its name is stored under
            // ProgramChooser.
            assertEquals(name, Settings.getString("ProgramChooser", null));
            // the tested engine itself is the one registered
            assertTrue(EngineManager.getInstance().getEngines().stream().allMatch(e -> e.isRunning()));
            // press finds the dialog that holds #mPath and fires its OK button.
            press("#mPath", ButtonType.OK);

            open("#mListView", "comp.program.new");
            // Switches the setting dialog to a remote program, then fills in the server, port and
            // key of the JsonServer started above.
            FxRunner.run(() -> ((ToggleButton) find("#mRemote")).setSelected(true));
            text("#mServer", "localhost");
            text("#mPort", String.valueOf(port));
            text("#mKey", "k1");
            fire("#mTestButton");
            waitText("#mTestResult", "OK");
            // The remote program's name is the engine's name followed by " (R)", which also keeps
            // it apart from the local entry.
            waitText("#mName", "GNU Go 3\\.\\d+ \\(R\\)");
            press("#mPath", ButtonType.OK);
            // waitItems also requires the setting dialog to be gone, so the count is read only
            // after OK has closed it.
            waitItems(2);

            // edit: the test runs again with the saved command, then with new arguments
            listSelect(0);
            open("#mListView", "comp.program.edit");
            // Opening edit reruns the test with the saved path and arguments before anything is
            // changed.
            waitText("#mTestResult", "OK");
            text("#mArgs", "--level 0");
            fire("#mTestButton");
            waitText("#mTestResult", "OK");
            press("#mPath", ButtonType.OK);
            waitItems(2);

            // Index 1 is the remote entry; deleting it leaves only the local program, as the load
            // below checks.
            listSelect(1);
            fire("#mDeleteButton");
            waitItems(1);
            press("#mListView", ButtonType.OK);
            // OK on the list dialog stores the list; waiting for #mListView to vanish makes
            // loadPrograms below read the stored state.
            FxRunner.waitFor(() -> find("#mListView") == null, 10);

            Map<String, Program> saved = Programs.getInstance().loadPrograms();
            assertEquals(List.of(name), List.copyOf(saved.keySet()));
            assertEquals(script.toString(), saved.get(name).getPath());
            // The arguments field text "--level 0" is stored split at the space into two
            // arguments.
            assertEquals(List.of("--level", "0"), List.of(saved.get(name).getArgs()));
        } finally {
            // Closed in finally so the port is released even when an assertion fails.
            server.close();
        }
    }

    @Test
    void saiAndAqSettingsDialogs() throws Exception {
        // The aq program below links to a Python script, so without python3 the test is skipped.
        assumeTrue(new File("/usr/bin/python3").canExecute(), "no python3");
        Program sai = new Program();
        sai.setName("sai");
        sai.setPath(new File("stubs/engine/sai").getAbsolutePath());
        sai.setArgs(new String[0]);
        // AQ as its folder holds it: the program named aq beside its aq_config.txt
        Path home = Files.createDirectories(Paths.get("target", "home", "AQ")).toAbsolutePath();
        Path config = Files.copy(Paths.get("stubs/engine/aq_config.txt"), home.resolve("aq_config.txt"),
                StandardCopyOption.REPLACE_EXISTING);
        // createSymbolicLink fails when the link already exists, so a link left by an earlier run
        // is removed first.
        Files.deleteIfExists(home.resolve("aq"));
        Files.createSymbolicLink(home.resolve("aq"), Paths.get("stubs/engine/gtp-stand-in.py").toAbsolutePath());
        Program aq = new Program();
        aq.setName("aq");
        aq.setPath(home.resolve("aq").toString());
        aq.setArgs(new String[0]);
        // sai is saved first and aq second, so list index 0 is sai and index 1 is aq below; no
        // program is chosen.
        programs(null, sai, aq);
        openBoard();
        // Settings > Programs...
        Stage board = board();
        // The Settings menu and its Programs item are found by their localized text; the item is
        // fired through later because it opens the program list dialog.
        FxRunner.later(() -> {
            MenuBar bar = (MenuBar) board.getScene().lookup("#menuBar");
            Menu settings = bar.getMenus().stream()
                    .filter(m -> Resources.getString("menu.setting").equals(m.getText())).findFirst().orElseThrow();
            settings.getItems().stream().filter(i -> Resources.getString("menu.program").equals(i.getText()))
                    .findFirst().orElseThrow().fire();
        });
        waitFor("#mListView");
        listSelect(0);
        open("#mListView", "comp.program.edit");
        waitText("#mTestResult", "OK");
        // The advanced settings button is visible for this program once its edit dialog is open.
        assertTrue(FxRunner.call(() -> find("#mAdvancedSettingButton").isVisible()));
        FxRunner.later(() -> ((ButtonBase) find("#mAdvancedSettingButton")).fire());
        waitFor("#mJapaneseRule");
        // OK on the advanced dialog writes its choices back into the arguments field; the pattern
        // fixes komi, --gtp and the weights, while the thread count may vary.
        press("#mJapaneseRule", ButtonType.OK);
        // no --japanese in the arguments the dialog opened on, so none after it
        waitText("#mArgs", "--komi 6\\.5 --gtp --threads \\d+ --weights.*");
        // The changed arguments are tested again.
        waitText("#mTestResult", "OK");
        press("#mPath", ButtonType.OK);

        // AQ's dialog rewrites aq_config.txt, keeping the old one, and the program is tested again
        waitItems(2);
        listSelect(1);
        open("#mListView", "comp.program.edit");
        // The edit dialog first tests aq as it was saved.
        waitText("#mTestResult", "OK");
        FxRunner.later(() -> ((ButtonBase) find("#mAdvancedSettingButton")).fire());
        waitFor("#mNeverResign");
        FxRunner.run(() -> ((CheckBox) find("#mNeverResign")).setSelected(true));
        // OK on the aq dialog rewrites aq_config.txt and triggers another test, awaited before the
        // file is read.
        press("#mNeverResign", ButtonType.OK);
        waitText("#mTestResult", "OK");
        // the byo-yomi the file held (30, not the dialog's fallback 15) is kept
        assertTrue(Files.readAllLines(config).containsAll(List.of("-never resign =on", "-byoyomi[sec] =30")));
        // The earlier config is kept in a confbak folder beside it; any entry there passes, and
        // try-with-resources closes the directory stream.
        try (var kept = Files.list(home.resolve("confbak"))) {
            assertTrue(kept.findAny().isPresent());
        }
    }

    @Test
    void defaultEngineStartsWithItsLogAndConsole() throws Exception {
        programs("gnugo", gnugoProgram());
        // gnugo is registered and chosen, then the manager is rebuilt, so opening the board starts
        // GNU Go as the default engine.
        EngineManager.getInstance().replaceEngines();
        openBoard();
        // The log window already holds list_commands from the exchange with the starting engine.
        assertTrue(logOf("gnugo").contains("list_commands"));

        fire("#mCommandButton");
        waitFor("#mTextField");
        TextInputControl field = node("#mTextField");
        TextArea area = FxRunner.call(() -> (TextArea) field.getScene().lookup("#mTextArea"));
        ListView<?> list = FxRunner.call(() -> (ListView<?>) field.getScene().lookup("#mListView"));
        // The console's command list is filled from the engine; waiting for genmove ensures it has
        // arrived before a command is typed.
        FxRunner.waitFor(() -> list.getItems().contains("genmove"), 30);
        FxRunner.run(() -> {
            field.setText("version");
            // An ActionEvent is what Enter fires on a text field, so this sends the typed command.
            field.fireEvent(new ActionEvent());
        });
        // The reply lands in the text area; a GTP success reply starts with "=" and an optional
        // id, hence =\d*.
        FxRunner.waitFor(() -> area.getText().matches("(?s).*version\\s+=\\d* 3\\.\\d+.*"), 30);
    }

    @Test
    void handicapGameWithPassSuspendResumeAndResign() throws Exception {
        programs(null, gnugoProgram());
        openBoard();
        // The localized label the start dialog uses for the human player.
        String you = Resources.getString("comp.you");
        // a locale with a decimal comma: the dialog writes the komi it reads back
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            handicapGame(you);
        } finally {
            // Restored in finally so later tests run under the original default locale.
            Locale.setDefault(locale);
        }
    }

    private static void handicapGame(String you) throws Exception {
        // The human plays Black against gnugo on 9x9 with two handicap stones, so the program, as
        // White, moves first.
        startGame(false, you, "gnugo", 9, 2, "6.5");
        // The pass button is enabled only on the human's turn; passing hands the move to GNU Go,
        // whose reply enables it again.
        waitEnabled("#mPassButton", true, 60);
        fire("#mPassButton");
        waitEnabled("#mPassButton", true, 60);
        // Suspending ends play and re-enables the start button.
        fire("#mSuspendButton");
        waitEnabled("#mStartButton", true, 30);
        String record = sgf(board());
        // The record holds the two handicap stones as AB, then White's move, Black's pass as B[]
        // and White's answer.
        assertTrue(record.matches("(?s)\\(;.*PB\\[You].*PW\\[gnugo].*HA\\[2].*KM\\[6\\.5].*AB\\[cg]\\[gc].*"
                + ";W\\[[a-i]{2}].*;B\\[].*;W\\[[a-i]{2}].*\\)"), record);

        // back to the pass, white to move, and on from there
        Stage board = board();
        // The first .button found under #naviButtons, in lookup order, is the one fired.
        FxRunner.run(() -> ((ButtonBase) board.getScene().lookup("#naviButtons").lookupAll(".button")
                .iterator().next()).fire());
        // Resume goes on from the current node, with komi left as the dialog shows it.
        startGame(true, you, "gnugo", 9, 2, null);
        waitEnabled("#mPassButton", true, 60);
        String log = logOf("gnugo");
        // Resuming replays the position into GNU Go: board size, komi, both handicap stones,
        // White's move and Black's pass, and then asks White to move.
        assertTrue(log.matches("(?s).*boardsize 9\\s.*komi 6\\.5\\s.*play b C3\\s.*play b G7\\s.*play w [A-HJ]\\d\\s"
                + ".*play b pass\\s.*genmove w.*"), log);
        // A resumed game must not set up its position through a numbered clear_board command in
        // the log.
        assertFalse(log.matches("(?s).*\\d clear_board.*"), log);

        fire("#mResignButton");
        waitEnabled("#mStartButton", true, 30);
        // The human, as Black, resigned, so the result is W+R.
        assertTrue(sgf(board).contains("RE[W+R]"));

        // as White after the program's handicap stones, then as Black with none: the click plays that colour
        startGame(false, "gnugo", you, 9, 2, null);
        // GNU Go is Black with two handicap stones, so the human, as White, moves first: the click
        // is recorded as W[ee] and Black replies.
        clickTengen(board, "AB[cg][gc];W[ee]", ";B[");
        startGame(false, you, "gnugo", 9, 0, null);
        // With no handicap the human, as Black, moves first at E5 and White answers.
        clickTengen(board, ";B[ee]", ";W[");
    }

    /** On the human's turn, a click on the 9x9 board's middle (E5); waits for the program's reply. */
    private static void clickTengen(Stage board, String move, String reply) throws Exception {
        waitEnabled("#mPassButton", true, 60);
        FxRunner.run(() -> {
            // The last child of #gobanPane is taken as the top layer that receives clicks.
            List<Node> layers = ((Parent) board.getScene().lookup("#gobanPane")).getChildrenUnmodifiable();
            Node canvas = layers.get(layers.size() - 1);
            // The centre is converted to scene coordinates, which this MouseEvent constructor
            // takes for its x and y.
            Point2D p = canvas.localToScene(canvas.getBoundsInLocal().getCenterX(), canvas.getBoundsInLocal().getCenterY());
            // A press then a release, with the primary button down, so a handler on either event
            // sees a left click.
            for (EventType<MouseEvent> type : List.of(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED)) {
                Event.fireEvent(canvas, new MouseEvent(type, p.getX(), p.getY(), 0, 0, MouseButton.PRIMARY, 1,
                        false, false, false, false, true, false, false, false, false, false, null));
            }
        });
        // The button is enabled again only once the program has replied.
        waitEnabled("#mPassButton", true, 60);
        // Resigning ends the game, which enables the start button again and lets the record be
        // read.
        fire("#mResignButton");
        waitEnabled("#mStartButton", true, 30);
        String record = sgf(board);
        // the program's log of its reply may stand between
        assertTrue(record.matches("(?s).*" + Pattern.quote(move) + "(C\\[[^]]*])?" + Pattern.quote(reply) + ".*"), record);
    }

    @Test
    void engineAgainstEngineIsScoredAndCopiedToAnEditor() throws Exception {
        // played out to the two passes and the count
        programs(null, gnugoProgram("--never-resign"));
        // Both sides are gnugo on 5x5 with komi 0.5; --never-resign keeps the game going to the
        // two passes.
        openBoard();
        startGame(false, "gnugo", "gnugo", 5, 0, "0.5");
        // The start button first becomes disabled as play begins, then enabled again when the game
        // ends, which may take up to 120 seconds.
        waitEnabled("#mStartButton", false, 30);
        waitEnabled("#mStartButton", true, 120);
        Stage board = board();
        String record = sgf(board);
        // RE is either 0 or a winner's colour with +margin.
        assertTrue(record.matches("(?s).*RE\\[(0|[BW]\\+[\\d.]+)].*"), record);
        // ends with a pass by each side
        assertTrue(record.matches("(?s).*;([BW])\\[](C\\[[^]]*])?;(?!\\1)[BW]\\[](C\\[[^]]*])?\\)"), record);

        // The editor board button is found by its localized tooltip, not its text.
        FxRunner.run(() -> ((Button) board.getScene().getRoot().lookupAll(".button").stream()
                .filter(b -> ((Button) b).getTooltip() != null && Resources.getString("toolbar.text.editorBoard")
                        .equals(((Button) b).getTooltip().getText())).findFirst().orElseThrow()).fire());
        // The editor is the last listed window other than the board that has a #tabPane; reduce
        // keeps the last element.
        Stage editor = FxRunner.call(() -> (Stage) FxRunner.windows().stream()
                .filter(w -> w != board && w.getScene() != null && w.getScene().lookup("#tabPane") != null)
                .reduce((a, b) -> b).orElseThrow());
        // The copy holds exactly the same SGF as the board.
        assertEquals(record, sgf(editor));
    }

    // ---- rules the jobs rest on ---------------------------------------------------------------

    @Test
    void cancelledChoiceChoosesNoEngine() throws Exception {
        programs("gnugo", gnugoProgram());
        EngineManager.getInstance().replaceEngines();
        CompletableFuture<String> chosen = new CompletableFuture<>();
        // chooseEngine is queued with later, and the test waits for its dialog; the future
        // receives the text of its result.
        FxRunner.later(() -> chosen.complete(String.valueOf(EngineManager.getInstance().chooseEngine())));
        waitFor(".choice-dialog");
        press(".choice-dialog", ButtonType.CANCEL);
        // Cancelling makes chooseEngine return null, which String.valueOf turns into "null".
        assertEquals("null", chosen.get(10, TimeUnit.SECONDS));
    }

    @Test
    void nodeChangeStartsNoEngine() throws Exception {
        programs(null, gnugoProgram());
        openBoard();
        Settings.putString("ProgramChooser", "gnugo");
        // The engine is chosen only after the board is open, so the pass below is the only step
        // that could start it.
        EngineManager.getInstance().replaceEngines();
        // the editor tab's pass adds a node
        Stage board = board();
        FxRunner.run(() -> {
            TabPane tabs = (TabPane) board.getScene().lookup("#tabPane");
            Tab edit = tabs.getTabs().stream().filter(t -> Resources.getString("tab.boardEditor").equals(t.getText()))
                    .findFirst().orElseThrow();
            // The editor tab is selected first; its button with the localized pass label then adds
            // the B[] node.
            tabs.getSelectionModel().select(edit);
            ((Button) edit.getContent().lookupAll(".button").stream()
                    .filter(b -> Resources.getString("pass").equals(((Button) b).getText())).findFirst()
                    .orElseThrow()).fire();
        });
        assertTrue(sgf(board).contains(";B[]"));
        assertTrue(EngineManager.getInstance().getEngines().isEmpty());
    }

    // ---- support ------------------------------------------------------------------------------

    private static void programs(String chooser, Program... programs) {
        // Saved in argument order; an empty varargs call saves no programs.
        Programs.getInstance().savePrograms(List.of(programs));
        // null removes the choice, so no program counts as chosen.
        if (chooser == null) {
            Settings.removeSetting("ProgramChooser");
        } else {
            Settings.putString("ProgramChooser", chooser);
        }
    }

    private static Program gnugoProgram(String... more) {
        Program p = new Program();
        p.setName("gnugo");
        p.setPath(GNUGO);
        // Level 0 keeps GNU Go's moves quick; any extra arguments are appended after it.
        List<String> args = new java.util.ArrayList<>(List.of("--mode", "gtp", "--level", "0"));
        args.addAll(List.of(more));
        p.setArgs(args.toArray(new String[0]));
        return p;
    }

    /** The main menu's computer board button; returns once the board window shows. */
    private static void openBoard() throws Exception {
        // A fresh main window for each test, started the way the application starts it.
        Stage main = FxRunner.call(() -> {
            Stage stage = new Stage();
            new Main().start(stage);
            return stage;
        });
        // The computer board button is found by its localized label and fired through later;
        // waiting for #mStartButton means the board window is up.
        Button computer = FxRunner.call(() -> FxRunner.labeled(main, Button.class,
                Resources.getString("mainMenu.computerBoard")));
        FxRunner.later(computer::fire);
        waitFor("#mStartButton");
    }

    /** On the FX thread: the node for the selector in the newest showing window that has one. */
    private static Node find(String selector) {
        List<Window> windows = FxRunner.windows();
        // Windows are scanned from last to first, so a newer window wins when several hold the
        // selector, such as #mListView in both the program list and the console.
        for (int i = windows.size() - 1; i >= 0; i--) {
            Window w = windows.get(i);
            Node n = w.isShowing() && w.getScene() != null ? w.getScene().lookup(selector) : null;
            if (n != null) {
                return n;
            }
        }
        // Returns null when no showing window has the node; callers poll until it appears or
        // disappears.
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Node> T node(String selector) throws Exception {
        // The cast is unchecked, so a wrong T only shows where the caller uses the node.
        return (T) FxRunner.call(() -> find(selector));
    }

    private static void waitFor(String selector) throws Exception {
        // Polls for up to 30 seconds.
        FxRunner.waitFor(() -> find(selector) != null, 30);
    }

    private static void fire(String selector) throws Exception {
        FxRunner.run(() -> ((ButtonBase) find(selector)).fire());
    }

    /** Fires the labelled button of the selector's window that opens a program setting dialog. */
    private static void open(String selector, String key) throws Exception {
        // The button is matched by localized text among every .button under the root of the window
        // that holds the selector.
        FxRunner.later(() -> ((ButtonBase) find(selector).getScene().getRoot().lookupAll(".button").stream()
                .filter(b -> Resources.getString(key).equals(((ButtonBase) b).getText())).findFirst()
                .orElseThrow()).fire());
        // #mPath marks the program setting dialog as open.
        waitFor("#mPath");
    }

    /** Presses a button of the dialog that holds the selector's node. */
    private static void press(String selector, ButtonType type) {
        // The window's root must be a DialogPane, whose lookupButton returns the button for that
        // ButtonType.
        FxRunner.later(() -> ((ButtonBase) ((DialogPane) find(selector).getScene().getRoot())
                .lookupButton(type)).fire());
    }

    private static String textNow(String selector) {
        Node n = find(selector);
        // Labels and text controls give their text; any other node, or a null lookup, gives an
        // empty string, so waitText keeps polling.
        return n instanceof Labeled ? ((Labeled) n).getText()
                : n instanceof TextInputControl ? ((TextInputControl) n).getText() : "";
    }

    private static String text(String selector) throws Exception {
        return FxRunner.call(() -> textNow(selector));
    }

    private static void text(String selector, String text) throws Exception {
        FxRunner.run(() -> ((TextInputControl) find(selector)).setText(text));
    }

    private static void waitText(String selector, String regex) throws Exception {
        // The whole text must match; (?s) lets . span line breaks. Polls for up to 60 seconds.
        FxRunner.waitFor(() -> textNow(selector).matches("(?s)" + regex), 60);
    }

    private static void waitEnabled(String selector, boolean enabled, long seconds) throws Exception {
        // Waits until the node exists and its disabled flag is the opposite of enabled; for
        // example, true waits for a button that is not disabled.
        FxRunner.waitFor(() -> find(selector) != null && find(selector).isDisabled() != enabled, seconds);
    }

    private static void listSelect(int index) throws Exception {
        FxRunner.run(() -> ((ListView<?>) find("#mListView")).getSelectionModel().select(index));
    }

    /** Waits for the program list, with no setting dialog left, to hold n programs. */
    private static void waitItems(int n) throws Exception {
        // #mPath gone means no setting dialog is open; the list must hold exactly n items.
        FxRunner.waitFor(() -> find("#mPath") == null && find("#mListView") != null
                && ((ListView<?>) find("#mListView")).getItems().size() == n, 10);
    }

    private static Stage board() throws Exception {
        // The board is the window that holds #mStartButton.
        return FxRunner.call(() -> (Stage) find("#mStartButton").getScene().getWindow());
    }

    /** The text of the board's SGF tab, shown afresh (the tab is enabled outside games). */
    private static String sgf(Stage stage) throws Exception {
        return FxRunner.call(() -> {
            TabPane tabs = (TabPane) stage.getScene().lookup("#tabPane");
            Tab tab = tabs.getTabs().stream().filter(t -> Resources.getString("tab.source").equals(t.getText()))
                    .findFirst().orElseThrow();
            // Selecting an already selected tab is no change, so going through tab 0 first makes
            // selecting the source tab a change.
            tabs.getSelectionModel().select(0);
            tabs.getSelectionModel().select(tab);
            return ((TextArea) tab.getContent().lookup(".text-area")).getText();
        });
    }

    /** Presses the Log button until the engine's log window shows; returns its text. */
    private static String logOf(String engineName) throws Exception {
        // The title is the localized log word, a space and the engine name.
        String title = Resources.getString("log") + " " + engineName;
        FxRunner.waitFor(() -> {
            ((ButtonBase) find("#mLogButton")).fire();
            return logWindow(title) != null;
        }, 30);
        return FxRunner.call(() -> ((TextArea) logWindow(title).getScene().lookup("#mTextArea")).getText());
    }

    private static Window logWindow(String title) {
        // The first showing Stage whose title matches, or null.
        return FxRunner.windows().stream().filter(w -> w.isShowing() && w instanceof Stage
                && title.equals(((Stage) w).getTitle())).findFirst().orElse(null);
    }

    /** Fills the start-game dialog of the New game button (komi null: as the dialog shows it). */
    @SuppressWarnings("unchecked")
    private static void startGame(boolean resume, String black, String white, int size, int handicap,
            String komi) throws Exception {
        // Fired through later because it opens a dialog; either the start dialog or a save
        // confirmation shows first.
        FxRunner.later(() -> ((ButtonBase) find("#mStartButton")).fire());
        FxRunner.waitFor(() -> find("#mBlack") != null || find(".confirmation") != null, 30);
        if (node(".confirmation") != null) {
            // the record changed since it was saved: not saved
            press(".confirmation", ButtonType.NO);
            waitFor("#mBlack");
        }
        // resume picks the resume toggle instead of a new game; size and handicap are selected as
        // Integer to match the combo box items.
        FxRunner.run(() -> {
            ((ToggleButton) find(resume ? "#mResume" : "#mNewGame")).setSelected(true);
            ((ComboBox<String>) find("#mBlack")).getSelectionModel().select(black);
            ((ComboBox<String>) find("#mWhite")).getSelectionModel().select(white);
            ((ComboBox<Integer>) find("#mBoardSize")).getSelectionModel().select(Integer.valueOf(size));
            ((ComboBox<Integer>) find("#mHandicap")).getSelectionModel().select(Integer.valueOf(handicap));
            if (komi != null) {
                ((TextInputControl) find("#mKomi")).setText(komi);
            }
            ((TextInputControl) find("#mMainTime")).setText("1");
            ((TextInputControl) find("#mByoYomiTime")).setText("10");
            ((TextInputControl) find("#mByoYomiStones")).setText("1");
        });
        // OK starts the game; callers then wait on the pass or start button.
        press("#mBlack", ButtonType.OK);
    }
}
