/*
 * Exercises the board editor window end to end on the JavaFX thread through FxRunner. Before each
 * test a fresh window is built and the 7x7 game is replayed to its last move, and all showing
 * windows are hidden after it. Each test fires menu items, tool bar buttons, tab controls or
 * dialog buttons, then checks labels, pixels, the clipboard, written files or the shared settings.
 * The support methods find menu items by walking menus level by level with resource-key texts,
 * find new dialogs and windows by scanning FxRunner's window list, and reach private controller
 * members by reflection. A Python HTTP server is started once for the class when nothing answers
 * on the local port, and it is stopped afterwards only if this class started it.
 */
package net.calvavio.fujigoban2.editor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.*;
import javafx.scene.image.Image;
import javafx.scene.input.Clipboard;
import javafx.scene.media.MediaPlayer;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.calvavio.fujigoban2.AbstractGobanController;
import net.calvavio.fujigoban2.FxRunner;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.Settings;
import net.calvavio.fujigoban2.ViewSettings;
import net.calvavio.sgf.Point;

/**
 * Jobs of the board editor, driven through its menus, tool bar, tabs and dialogs on a 7x7
 * game: black wall on column C, white wall on column E, a black stone F4 inside white's side and a
 * white stone B4 inside black's (16 moves).
 */
class EditorViewJobsTest {

    /**
     * In SGF coordinates the first letter is the column and the second the row from the top, so
     * B[fd] is F4 and W[bd] is B4, the sixteenth and last move that the setup waits for.
     */
    static final String GAME = "(;FF[4]GM[1]SZ[7]KM[6.5];B[ca];W[ea];B[cb];W[eb];B[cc];W[ec];B[cd];W[ed]"
            + ";B[ce];W[ee];B[cf];W[ef];B[cg];W[eg];B[fd];W[bd])";

    /**
     * Replaced for every test by openEditor; stage is the controller's own window, read back from
     * it.
     */
    LocalGobanController ctrl;
    Stage stage;

    /**
     * Window, controller, scene and setUp are built in one FX-thread call and returned, so no test
     * step sees a window that is shown but not yet set up.
     */
    @BeforeEach
    void openEditor() throws Exception {
        // as MainMenuController.openLocalBoard
        ctrl = FxRunner.call(() -> {
            Stage s = new Stage();
            LocalGobanController c = new LocalGobanController(s);
            LocalSceneFactory fac = c.getLocalFactory();
            s.setTitle(fac.getTitle());
            s.setScene(fac.getScene());
            s.show();
            c.setUp();
            return c;
        });
        stage = ctrl.getStage();
        FxRunner.run(() -> ctrl.getSgf().parseString(GAME));
        // the replay runs in the background; the last move's position comes once it is done
        FxRunner.waitFor(() -> {
            ctrl.getBoardView().lastNodeOfMainTree();
            return ctrl.getState() != null && ctrl.getState().getMoveNumber() == 16;
        }, 20);
    }

    @AfterEach
    void closeWindows() throws Exception {
        // Hides every showing window, including dialogs and extra windows a test opened, so none
        // of them leaks into the next test.
        FxRunner.run(() -> FxRunner.windows().stream().filter(Window::isShowing).forEach(Window::hide));
    }

    @Test
    void countTerritoryWithDeadStones() throws Exception {
        // The tool bar button is found by its tooltip text, not by an id.
        ToggleButton count = FxRunner.call(() -> (ToggleButton) toolBarItem("toolbar.countTerritory"));
        FxRunner.run(count::fire);
        // With nothing dead the board areas tie and only the 6.5 komi decides the result.
        assertEquals("White wins by 6.5 points", score("#mResultLabel"));
        // dead stones toggled as clicks on the board do it
        FxRunner.run(() -> ctrl.handleMove(Point.of(2, 4), Point.of(2, 4)));
        assertEquals("Black wins by 8.5 points", score("#mResultLabel"));
        // Toggling F4 dead too evens it again: black has 14 + 1 = 15, white 21.5 with komi, so
        // white leads by 6.5.
        FxRunner.run(() -> ctrl.handleMove(Point.of(6, 4), Point.of(6, 4)));
        assertEquals("14", score("#mTerritoryBlackLabel"));
        assertEquals("1", score("#mCaptureBlackLabel"));
        assertEquals("21.5", score("#mSumWhiteLabel"));
        assertEquals("White wins by 6.5 points", score("#mResultLabel"));

        // The close button must end counting entirely: the score tab is gone, the tool bar toggle
        // is off and the position is the game's last move again.
        FxRunner.run(() -> ((Button) stage.getScene().lookup("#mCloseButton")).fire());
        FxRunner.run(() -> {
            assertTrue(((TabPane) stage.getScene().lookup("#tabPane")).getTabs().stream().noneMatch(t -> "scoreView".equals(t.getId())));
            assertFalse(count.isSelected());
            // the board shows the game again: clicks play moves, not toggles
            assertEquals(16, ctrl.getState().getMoveNumber());
        });
    }

    @Test
    void boardSizeCoordinatesAndViewToggles() throws Exception {
        fire("menu.setting", "menu.boardSize", "menu.size9x9");
        // Both the controller's size and the record's size must read 9 before the grid is checked.
        FxRunner.waitFor(() -> ctrl.getBoardSizeValue() == 9 && ctrl.getSgf().getBoardSize() == 9, 10);
        // the grid layer is redrawn when the new game's replay has finished: nine lines, not seven
        FxRunner.waitFor(() -> verticalLines() == 9, 10);

        fire("menu.view", "menu.coordinates", "menu.coordinates.alphaNumIncludesI");
        FxRunner.run(() -> {
            assertEquals("I", ctrl.getCoordinatesStyle().getColumnLabel(9));
            assertEquals(2, Settings.getCoordinatesStyle());
        });
        fire("menu.view", "menu.coordinates", "menu.coordinates.alphaNum");
        FxRunner.run(() -> assertEquals("J", ctrl.getCoordinatesStyle().getColumnLabel(9)));

        // Each of the four items is fired once to turn its flag off, then fired again in the loop,
        // so every shared flag is back on when the test ends.
        ViewSettings vs = ViewSettings.getInstance();
        ToggleButton moveNumbers = FxRunner.call(() -> (ToggleButton) toolBarItem("toolbar.moveNumber"));
        fire("menu.view", "menu.moveNumber");
        FxRunner.run(() -> assertFalse(vs.isMoveNumberShowing() || moveNumbers.isSelected()));
        fire("menu.view", "menu.markupVariation");
        FxRunner.run(() -> assertFalse(vs.variationShowingProperty().get()));
        fire("menu.setting", "menu.playSound");
        FxRunner.run(() -> assertFalse(vs.soundPlayingProperty().get()));
        fire("menu.view", "menu.toolbar");
        // A hidden tool bar is taken out of the scene, so the lookup finds nothing rather than an
        // invisible node.
        FxRunner.run(() -> assertNull(stage.getScene().lookup("#toolBar")));
        for (String[] item : new String[][] {{"menu.view", "menu.moveNumber"}, {"menu.view", "menu.markupVariation"},
                {"menu.setting", "menu.playSound"}, {"menu.view", "menu.toolbar"}}) {
            fire(item);
        }
        FxRunner.run(() -> {
            assertTrue(vs.isMoveNumberShowing() && vs.variationShowingProperty().get() && vs.soundPlayingProperty().get());
            assertNotNull(stage.getScene().lookup("#toolBar"));
        });
    }

    @Test
    void colourSettingsShowInPreviewAndOnTheBoard() throws Exception {
        // The coordinates colour is a shared setting, so its old value is put back in finally even
        // when an assertion fails.
        Color before = Settings.getCoordinatesColor();
        try {
            DialogPane dialog = openDialog("menu.setting", "menu.color");
            // The pickers come in lookup order; the third one, index 2, is the one that drives the
            // coordinates colour.
            List<ColorPicker> pickers = FxRunner.call(() -> dialog.lookupAll(".color-picker").stream()
                    .map(n -> (ColorPicker) n).collect(Collectors.toList()));
            Node preview = FxRunner.call(() -> dialog.lookup("#coordinatesGobanPane"));
            // Yellow is counted by yellowPixels' thresholds, so zero means the preview's labels
            // are some other colour before the pick.
            assertEquals(0, yellowPixels(preview));
            // as a pick in the picker's palette: the value, then the action
            FxRunner.run(() -> {
                pickers.get(2).setValue(Color.YELLOW);
                pickers.get(2).fireEvent(new ActionEvent());
            });
            assertTrue(yellowPixels(preview) > 100, "the preview's labels are yellow");
            // Only OK stores the colour in Settings; the main board's own coordinates pane must
            // then show it as well.
            FxRunner.run(() -> ((Button) dialog.lookupButton(ButtonType.OK)).fire());
            assertEquals(Color.YELLOW, Settings.getCoordinatesColor());
            assertTrue(yellowPixels(stage.getScene().lookup("#coordinatesGobanPane")) > 100);
        } finally {
            Settings.setCoordinatesColor(before);
        }
    }

    @Test
    void textDiagramGoesToTheClipboard() throws Exception {
        // English labels and coordinates style index 1 give the header and the lettered axes
        // expected below; OK puts the text on the system clipboard.
        DialogPane dialog = openDialog("menu.file", "menu.output", "menu.text");
        FxRunner.run(() -> {
            ((RadioButton) dialog.lookup("#mEnglish")).fire();
            @SuppressWarnings("unchecked")
            ChoiceBox<String> coordinates = (ChoiceBox<String>) dialog.lookup("#mCoordinatesStyle");
            coordinates.getSelectionModel().select(1);
            ((Button) dialog.lookupButton(ButtonType.OK)).fire();
        });
        String text = FxRunner.call(() -> Clipboard.getSystemClipboard().getString());
        // In the expected diagram X is black, O is white, + is the empty centre point D4, and the
        // # sits just left of B4, the last move.
        assertEquals("  \nBlack:  (Captures: 0)\nWhite:  (Captures: 0)\nHandicap: \nKomi: 6.5\nResult: \n"
                + "Last Move(16) White B4\n\n"
                + "   A B C D E F G  \n"
                + " 7 . . X . O . . 7\n"
                + " 6 . . X . O . . 6\n"
                + " 5 . . X . O . . 5\n"
                + " 4 .#O X + O X . 4\n"
                + " 3 . . X . O . . 3\n"
                + " 2 . . X . O . . 2\n"
                + " 1 . . X . O . . 1\n"
                + "   A B C D E F G  \n", text);
    }

    @Test
    void pngImageOfTheBoard() throws Exception {
        Stage window = openWindow("menu.file", "menu.output", "menu.image");
        // The button is found by its label so that its FXML controller can be reached through the
        // button's action handler.
        Button save = FxRunner.call(() -> FxRunner.labeled(window, Button.class, Resources.getString("dialog.output.image.capture")));
        Object imageCtrl = controllerOf(save);
        File png = File.createTempFile("board", ".png");
        png.deleteOnExit();
        // what onCapture does once the file chooser has given the file
        Node page = FxRunner.call(() -> window.getScene().lookup("#mLeftPane"));
        // The private snapshot method is called directly with the page node and the temporary
        // file.
        Method snapshot = method(imageCtrl, "snapshot", Node.class, File.class);
        FxRunner.run(() -> invoke(snapshot, imageCtrl, page, png));
        java.awt.image.BufferedImage image = ImageIO.read(png);
        // The image width equals the page's rounded layout width, so pixel coordinates in the file
        // match page coordinates.
        assertEquals(FxRunner.call(() -> (int) Math.round(page.getLayoutBounds().getWidth())), image.getWidth());
        // the black stone 3 at C5 and the white stone 6 at E5 of the window's board, left of their numbers
        AbstractGobanController board = (AbstractGobanController) method(imageCtrl, "getGobanController").invoke(imageCtrl);
        javafx.geometry.Point2D c5 = FxRunner.call(() -> at(window, board, 3, 3));
        javafx.geometry.Point2D e5 = FxRunner.call(() -> at(window, board, 5, 3));
        // Sampling 0.3 of a cell left of each stone's centre keeps the move number drawn on the
        // stone out of the pixel; the low byte is the blue channel, dark below 60 and light above
        // 180.
        int dx = (int) (-0.3 * board.getBoardContext().getCellWidth());
        assertTrue((image.getRGB((int) c5.getX() + dx, (int) c5.getY()) & 0xff) < 60);
        assertTrue((image.getRGB((int) e5.getX() + dx, (int) e5.getY()) & 0xff) > 180);
    }

    @Test
    void printWritesTheA4PageImage() throws Exception {
        // Print writes its page image in the background; the test polls the controller's private
        // output path until the file exists with a length above zero.
        Stage window = openWindow("menu.file", "menu.print");
        Button print = FxRunner.call(() -> FxRunner.labeled(window, Button.class, Resources.getString("dialog.print.print")));
        Object printCtrl = controllerOf(print);
        FxRunner.run(print::fire);
        Field path = printCtrl.getClass().getDeclaredField("mOutputFilePath");
        path.setAccessible(true);
        FxRunner.waitFor(() -> {
            try {
                Object p = path.get(printCtrl);
                return p != null && ((java.nio.file.Path) p).toFile().length() > 0;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }, 20);
        File page = ((java.nio.file.Path) path.get(printCtrl)).toFile();
        java.awt.image.BufferedImage image = ImageIO.read(page);
        assertEquals(1654, image.getWidth());
        assertEquals(2339, image.getHeight());
        // Without desktop support the page cannot be opened, so a dialog whose text contains the
        // file's path must appear instead.
        if (!java.awt.Desktop.isDesktopSupported()) {
            // no desktop to hand it to: the program says where the page is
            FxRunner.waitFor(() -> FxRunner.windows().stream().anyMatch(w -> w.getScene().getRoot() instanceof DialogPane
                    && ((DialogPane) w.getScene().getRoot()).getContentText().contains(page.getPath())), 10);
        }
        page.deleteOnExit();
    }

    @Test
    void autoReplayRunsToTheEnd() throws Exception {
        // The replay starts from the first node; the slider is set to 0 before start is pressed.
        FxRunner.run(() -> {
            ctrl.getBoardView().firstNode();
            TabPane tabs = (TabPane) stage.getScene().lookup("#tabPane");
            Tab replay = tabs.getTabs().stream().filter(t -> Resources.getString("tab.autoReplay").equals(t.getText()))
                    .findFirst().orElseThrow();
            tabs.getSelectionModel().select(replay);
            ((Slider) replay.getContent().lookup(".slider")).setValue(0);
            FxRunner.labeled(stage, Button.class, Resources.getString("autoReplay.start")).fire();
        });
        Button start = FxRunner.call(() -> FxRunner.labeled(stage, Button.class, Resources.getString("autoReplay.start")));
        // Start stays disabled while the replay runs and is enabled again at its end, when the
        // cursor must be on the record's last node.
        assertTrue(start.isDisabled());
        FxRunner.waitFor(() -> !start.isDisabled(), 20);
        FxRunner.run(() -> assertSame(ctrl.getSgf().getLastNode(), ctrl.getSgf().getCurrentNode()));
    }

    @Test
    void soundsOnMoveAndCapture() throws Exception {
        // The sound player is a private field of AbstractGobanController; its loaded flag must be
        // true before sounds can be checked.
        Object player = field(ctrl, AbstractGobanController.class, "soundPlayer");
        // the sounds come from storage.pub on the homepage
        FxRunner.waitFor(() -> (Boolean) field(player, player.getClass(), "loaded"), 20);
        // In this 5x5 game black has a1's neighbour ab and white sits in the corner aa.
        FxRunner.run(() -> ctrl.getSgf().parseString("(;FF[4]GM[1]SZ[5];B[ab];W[aa])"));
        FxRunner.waitFor(() -> {
            ctrl.getBoardView().lastNodeOfMainTree();
            return ctrl.getState() != null && ctrl.getState().getMoveNumber() == 2;
        }, 20);
        // B[ba] takes the white stone in the corner
        FxRunner.run(() -> ctrl.handleMove(Point.of(2, 1), Point.of(2, 1)));
        for (String name : new String[] {"movePlayer", "capturePlayer"}) {
            MediaPlayer media = (MediaPlayer) field(player, player.getClass(), name);
            FxRunner.waitFor(() -> media.getStatus() == MediaPlayer.Status.PLAYING, 10);
        }
    }

    @Test
    void sourceLogLicencesAndAbout() throws Exception {
        FxRunner.run(() -> {
            TabPane tabs = (TabPane) stage.getScene().lookup("#tabPane");
            // The source tab is the last tab; its text area must hold exactly the record's SGF
            // text.
            Tab source = tabs.getTabs().get(tabs.getTabs().size() - 1);
            tabs.getSelectionModel().select(source);
            assertEquals(ctrl.getSgf().toString(), ((TextArea) source.getContent().lookup(".text-area")).getText());
            // an empty paste is logged
            ctrl.getSgf().parseString("");
        });
        String info = "[" + Level.INFO.getLocalizedName() + "] ";
        // The log dialog's text must end with the INFO entry written for the empty paste.
        assertTrue(dialogText("menu.help", "menu.log").endsWith(info + "paste empty string\n"));
        assertTrue(dialogText("menu.help", "menu.licenses").contains("OpenJFX"));
        DialogPane about = openDialog("menu.help", "menu.versionInfo");
        // The about header joins the program name and version resources with " ver. ".
        assertEquals(Resources.getString("fujiGoban") + " ver. " + Resources.getString("version"), about.getHeaderText());
    }

    @Test
    void logTrimKeepsTheNewestLine() throws Exception {
        FxRunner.run(() -> {
            for (int i = 1; i <= 4001; i++) {
                ctrl.log(Level.INFO, "line " + i);
            }
        });
        String log = dialogText("menu.help", "menu.log");
        String info = "[" + Level.INFO.getLocalizedName() + "] ";
        assertTrue(log.startsWith(info + "line 1001\n") && log.endsWith(info + "line 4001\n"));
    }

    // ---------------------------------------------------------------- support

    /** Fires the menu item reached through the menus with these resource keys. */
    void fire(String... keys) throws Exception {
        // fire() only sends the action event, so the selection a real click would change is set
        // first: check items are flipped, radio items selected.
        FxRunner.run(() -> {
            MenuItem item = menuItem(keys);
            if (item instanceof CheckMenuItem) {
                ((CheckMenuItem) item).setSelected(!((CheckMenuItem) item).isSelected());
            } else if (item instanceof RadioMenuItem) {
                ((RadioMenuItem) item).setSelected(true);
            }
            item.fire();
        });
    }

    /**
     * Each key narrows to the item with that text among the current level; a non-menu item leaves
     * an empty list, so any further key throws NoSuchElementException.
     */
    MenuItem menuItem(String... keys) {
        List<MenuItem> items = List.copyOf(((MenuBar) stage.getScene().lookup("#menuBar")).getMenus());
        MenuItem found = null;
        for (String key : keys) {
            found = items.stream().filter(i -> Resources.getString(key).equals(i.getText())).findFirst().orElseThrow();
            items = found instanceof Menu ? ((Menu) found).getItems() : List.of();
        }
        return found;
    }

    /**
     * Only controls that have a tooltip are compared; a missing match throws
     * NoSuchElementException.
     */
    Node toolBarItem(String tooltipKey) {
        return ((ToolBar) stage.getScene().lookup("#toolBar")).getItems().stream()
                .filter(n -> n instanceof Control && ((Control) n).getTooltip() != null
                        && Resources.getString(tooltipKey).equals(((Control) n).getTooltip().getText()))
                .findFirst().orElseThrow();
    }

    String score(String id) throws Exception {
        return FxRunner.call(() -> ((Labeled) stage.getScene().lookup(id)).getText());
    }

    /** Fires a menu item that opens a modal dialog and returns the dialog's pane. */
    DialogPane openDialog(String... keys) throws Exception {
        // The item is fired with later so the modal dialog's wait does not hold this thread; the
        // pane is then polled for.
        MenuItem item = FxRunner.call(() -> menuItem(keys));
        FxRunner.later(item::fire);
        FxRunner.waitFor(() -> dialogPane() != null, 20);
        return FxRunner.call(EditorViewJobsTest::dialogPane);
    }

    /**
     * Returns the first showing dialog pane in window-list order, or null when none shows.
     */
    static DialogPane dialogPane() {
        return FxRunner.windows().stream().filter(w -> w.isShowing() && w.getScene().getRoot() instanceof DialogPane)
                .map(w -> (DialogPane) w.getScene().getRoot()).findFirst().orElse(null);
    }

    /** The text area's text in the dialog opened by the menu item, after closing it. */
    String dialogText(String... keys) throws Exception {
        DialogPane dialog = openDialog(keys);
        return FxRunner.call(() -> {
            // The dialog's window is closed after its text is read, so later openings find only
            // the new dialog.
            String text = ((TextArea) dialog.lookup(".text-area")).getText();
            ((Stage) dialog.getScene().getWindow()).close();
            return text;
        });
    }

    /**
     * Reflection failures become AssertionErrors so callers inside lambdas need no checked
     * exceptions.
     */
    static Object field(Object target, Class<?> owner, String name) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Fires a menu item that opens a window of its own and returns that window. */
    Stage openWindow(String... keys) throws Exception {
        // The window list is taken before firing so the new window is the one not in it.
        List<Window> before = FxRunner.windows();
        fire(keys);
        FxRunner.waitFor(() -> newWindow(before) != null, 20);
        return FxRunner.call(() -> newWindow(before));
    }

    /**
     * Returns the first showing Stage absent from the earlier list, or null while none has
     * appeared.
     */
    static Stage newWindow(List<Window> before) {
        return FxRunner.windows().stream().filter(w -> w.isShowing() && w instanceof Stage && !before.contains(w))
                .map(w -> (Stage) w).findFirst().orElse(null);
    }

    /** The FXML controller behind a button's handler. */
    static Object controllerOf(ButtonBase button) throws Exception {
        // Reads the private handler field of the button's action handler and then its controller
        // field; a handler not built this way fails with NoSuchFieldException.
        Object handler = button.getOnAction();
        Field f = handler.getClass().getDeclaredField("handler");
        f.setAccessible(true);
        Object methodHandler = f.get(handler);
        Field c = methodHandler.getClass().getDeclaredField("controller");
        c.setAccessible(true);
        return c.get(methodHandler);
    }

    static Method method(Object target, String name, Class<?>... types) throws Exception {
        // Walks from the target's class up through its superclasses, returning the first declared
        // match.
        for (Class<?> k = target.getClass(); k != null; k = k.getSuperclass()) {
            try {
                Method m = k.getDeclaredMethod(name, types);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(name);
    }

    static void invoke(Method m, Object target, Object... args) {
        try {
            // Exceptions thrown inside the invoked method arrive as InvocationTargetException and
            // are also wrapped in AssertionError.
            m.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The pixel of a board point in the output window's page, from the window's own board. */
    static javafx.geometry.Point2D at(Window window, AbstractGobanController board, int col, int row) {
        Node page = window.getScene().lookup("#mLeftPane");
        Node goban = page.lookup("#gobanPane");
        // Board coordinates become scene coordinates of the goban pane and are then made relative
        // to the page's scene origin, matching pixels of an image taken from the page.
        javafx.geometry.Point2D p = goban.localToScene(board.getBoardContext().columnToX(col),
                board.getBoardContext().rowToY(row));
        return p.subtract(page.localToScene(0, 0));
    }

    /** Dark runs across the grid layer, half a cell below its first row. */
    int verticalLines() {
        Canvas grid = (Canvas) stage.getScene().lookup("#gobanPane").lookup("Canvas");
        Image image = grid.snapshot(null, null);
        // The scan row lies half a cell below row 1, between two horizontal lines, so only
        // vertical lines cross it.
        int y = ctrl.getBoardContext().rowToY(1) + (int) ctrl.getBoardContext().getCellHeight() / 2;
        int runs = 0;
        boolean dark = false;
        // Each change from light to dark counts once, so a line several pixels wide is one run; a
        // 9x9 grid gives 9.
        for (int x = 0; x < image.getWidth(); x++) {
            boolean d = image.getPixelReader().getColor(x, y).getBrightness() < 0.3;
            if (d && !dark) {
                runs++;
            }
            dark = d;
        }
        return runs;
    }

    static long yellowPixels(Node node) throws Exception {
        return FxRunner.call(() -> {
            Image image = node.snapshot(null, null);
            long n = 0;
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    Color c = image.getPixelReader().getColor(x, y);
                    // High red and green with low blue match Color.YELLOW (1, 1, 0) and its
                    // antialiased near shades.
                    n += c.getRed() > 0.85 && c.getGreen() > 0.85 && c.getBlue() < 0.3 ? 1 : 0;
                }
            }
            return n;
        });
    }

    static Process homepage;

    /** The sounds come from the homepage stand-in; it is started when it is not up. */
    @BeforeAll
    static void startHomepage() throws Exception {
        // The server is started only when nothing accepts on the port; up to 300 polls of 100 ms
        // give it about 30 seconds, and a server that never comes up does not fail here.
        if (!homepageUp()) {
            homepage = new ProcessBuilder("python3", "stubs/homepage/server.py").inheritIO().start();
            for (int i = 0; i < 300 && !homepageUp(); i++) {
                Thread.sleep(100);
            }
        }
    }

    @AfterAll
    static void stopHomepage() {
        // Only a process started by this class is destroyed; one already running is left alone.
        if (homepage != null) {
            homepage.destroy();
        }
    }

    static boolean homepageUp() {
        // Any failure to connect, of whatever kind, counts as down; the socket is closed at once.
        try (Socket s = new Socket("localhost", 8443)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
