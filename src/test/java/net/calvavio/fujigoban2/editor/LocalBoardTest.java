/*
 * Drives the editor window as the main menu opens it, mostly on the 9x9 game with two variations,
 * through new boards, opening and saving files, URLs, drops, the clipboard, navigation, the game
 * tree's menus, play and edits on the board, comments, game info and undo. Each test gets a fresh
 * window and temporary directory, and a model listener keeps the latest GobanModelEvent so shown()
 * can wait until the board has drawn the cursor's node. Helpers find menu items by resource text
 * at any depth and fire those that may open modal dialogs with later. Other helpers take the
 * newest showing dialog pane and press its buttons until its window hides, and build mouse, scroll
 * and drag events aimed at the board's nodes. Record nodes are found by text contained in their
 * SGF, so tests name moves by their properties.
 */
package net.calvavio.fujigoban2.editor;

import static net.calvavio.fujigoban2.FxRunner.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.*;
import javafx.scene.input.*;
import javafx.stage.Stage;
import javafx.stage.Window;

import com.sun.javafx.scene.input.DragboardHelper;
import com.sun.javafx.tk.Toolkit;
import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.calvavio.board.GobanModelEvent;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.Settings;
import net.calvavio.sgf.GameTree;
import net.calvavio.sgf.Sgf;

/** The editor window as the main menu opens it, driven through its menus, dialogs, tabs and board. */
class LocalBoardTest {

    /** 9x9: three moves, then two variations; comments on the root, on move 2 and at the main line's end. */
    static final String GAME = "(;FF[4]CA[UTF-8]GM[1]SZ[9]PB[Kuro]PW[Shiro]KM[6.5]C[root]"
            + ";B[cc];W[gg]C[answer];B[cg](;W[gc];B[ge]C[end])(;W[dd]))";

    /**
     * A new temporary directory for every test; files written there are opened, saved and dropped.
     */
    @TempDir
    Path dir;
    Stage stage;
    LocalGobanController ctrl;
    /**
     * Written by the model listener and read by waitFor polls, hence volatile.
     */
    volatile GobanModelEvent last;

    @BeforeEach
    void openWindow() throws Exception {
        run(() -> { // as MainMenuController.openLocalBoard
            stage = new Stage();
            ctrl = new LocalGobanController(stage);
            stage.setScene(ctrl.getLocalFactory().getScene());
            stage.show();
            ctrl.setUp();
            // The listener overwrites last on every model event, so only the newest one is kept.
            ctrl.addModelListener(e -> last = e);
        });
    }

    @AfterEach
    void closeWindows() throws Exception {
        // Dialogs are hidden and the modified flag is cleared so the record counts as saved when
        // the window closes.
        run(() -> {
            windows().stream().filter(w -> w.getScene().getRoot() instanceof DialogPane).forEach(Window::hide);
            ctrl.getSgf().setModified(false);
            stage.close();
        });
    }

    // ---- helpers

    Sgf sgf() {
        return ctrl.getSgf();
    }

    String text() throws Exception {
        return call(() -> sgf().toString());
    }

    /**
     * Parses the text into the record and waits until the board has shown the resulting current
     * node.
     */
    void load(String text) throws Exception {
        run(() -> sgf().parseString(text));
        shown();
    }

    /** Waits until the board shows the node the cursor is on. */
    void shown() throws Exception {
        // Passes only when the newest event is for the cursor's node, so an event still pending
        // for an earlier node does not count.
        waitFor(() -> last != null && last.getNode() == sgf().getCurrentNode(), 20);
    }

    @SuppressWarnings("unchecked")
    <T> T find(String selector) throws Exception {
        // The unchecked cast fails only where the caller uses the node as a wrong type.
        return call(() -> (T) stage.getScene().lookup(selector));
    }

    String label(String id) throws Exception {
        return call(() -> ((Label) stage.getScene().lookup(id)).getText());
    }

    MenuItem item(String key) throws Exception {
        MenuBar bar = find("#menuBar");
        // Searches every top-level menu at any depth; the first match in menu order wins and a
        // missing key fails with an AssertionError naming it.
        return call(() -> bar.getMenus().stream().map(m -> find(m.getItems(), Resources.getString(key)))
                .filter(i -> i != null).findFirst().orElseThrow(() -> new AssertionError(key)));
    }

    static MenuItem find(List<MenuItem> items, String text) {
        for (MenuItem i : items) {
            // Depth first: a match inside a submenu wins over the submenu's own text, but a menu
            // whose text matches and has no matching child, like the recent files menu, is
            // returned itself.
            MenuItem sub = i instanceof Menu ? find(((Menu) i).getItems(), text) : null;
            if (text.equals(i.getText()) || sub != null) {
                return sub != null ? sub : i;
            }
        }
        return null;
    }

    /** Fires the menu item without waiting, as it may open a modal dialog. */
    void menu(String key) throws Exception {
        later(item(key)::fire);
    }

    /** The newest showing dialog, once it shows. */
    static DialogPane dialog() throws Exception {
        waitFor(() -> pane() != null, 20);
        return call(LocalBoardTest::pane);
    }

    static DialogPane pane() {
        // reduce keeps the last match, so when a dialog opens another dialog the inner one is
        // returned.
        return windows().stream().filter(w -> w.isShowing() && w.getScene().getRoot() instanceof DialogPane)
                .map(w -> (DialogPane) w.getScene().getRoot()).reduce((a, b) -> b).orElse(null);
    }

    static void press(DialogPane pane, ButtonType type) throws Exception {
        // The window is read first because the button's action hides it; firing with later lets
        // the button open a further modal dialog without blocking.
        Window window = call(() -> pane.getScene().getWindow());
        later(((Button) pane.lookupButton(type))::fire);
        waitFor(() -> !window.isShowing(), 20);
    }

    void enter(String text) throws Exception {
        // Types into the dialog's first text field, then confirms with OK.
        DialogPane pane = dialog();
        run(() -> ((TextField) pane.lookup(".text-field")).setText(text));
        press(pane, ButtonType.OK);
    }

    @SuppressWarnings("unchecked")
    static <T> ComboBox<T> combo(Node root, String selector) {
        return (ComboBox<T>) root.lookup(selector);
    }

    static MouseEvent mouse(EventType<MouseEvent> type, double x, double y, MouseButton button, int clicks) {
        // Screen coordinates are 0 and there is no pick result; the primary or secondary down flag
        // follows the button.
        return new MouseEvent(type, x, y, 0, 0, button, clicks, false, false, false, false,
                button == MouseButton.PRIMARY, false, button == MouseButton.SECONDARY, false, false, false, null);
    }

    /** A click on the board point (column, row from the top), given to the editor drawer's canvas. */
    void click(int x, int y, MouseButton button) throws Exception {
        run(() -> {
            // The editor drawer's canvas is the goban pane's top layer, its last child.
            List<Node> layers = ((Parent) stage.getScene().lookup("#gobanPane")).getChildrenUnmodifiable();
            Node canvas = layers.get(layers.size() - 1);
            // Columns and rows count from 1 at the top left, so click(1, 2) is the SGF point ab.
            var p = canvas.localToScene(ctrl.getBoardContext().columnToX(x), ctrl.getBoardContext().rowToY(y));
            // Only press and release are fired, no clicked event, which is enough for the board to
            // act.
            for (var type : List.of(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED)) {
                Event.fireEvent(canvas, mouse(type, p.getX(), p.getY(), button, 1));
            }
        });
    }

    /** Fires the tab's button with the key's text, in a folded pane too. */
    void tool(String key) throws Exception {
        run(() -> {
            // Without applying CSS the skins have not yet created the controls inside the tabs.
            stage.getScene().getRoot().applyCss(); // skins give the panes their children
            var nodes = new ArrayList<>(stage.getScene().lookup("#tabPane").lookupAll("*"));
            // The content of each titled pane is searched as well, since the tab pane's lookup
            // does not reach a folded pane's content.
            nodes.stream().filter(n -> n instanceof TitledPane).toList()
                    .forEach(t -> nodes.addAll(((TitledPane) t).getContent().lookupAll("*")));
            ((ButtonBase) nodes.stream().filter(n -> n instanceof ButtonBase
                    && Resources.getString(key).equals(((ButtonBase) n).getText())).findFirst().orElseThrow()).fire();
        });
    }

    File write(String name, String text) throws Exception {
        // The text is written as UTF-8, the default of Files.writeString.
        return Files.writeString(dir.resolve(name), text).toFile();
    }

    /** The node whose text holds the given text. */
    net.calvavio.sgf.Node at(String text) {
        // Searches the collection's first game tree.
        return at(sgf().getCollection().getChild(0), text);
    }

    static net.calvavio.sgf.Node at(GameTree tree, String text) {
        // A tree's own nodes are tried first, then its child trees in order, so the first match in
        // depth-first order wins; null when no node matches.
        var found = tree.getNodes().stream().filter(n -> n.toString().contains(text)).findFirst();
        return found.orElseGet(() -> tree.getChildren().stream().map(c -> at(c, text)).filter(n -> n != null)
                .findFirst().orElse(null));
    }

    void assertAt(String text) throws Exception {
        waitFor(() -> sgf().getCurrentNode() == at(text), 5);
    }

    @Test
    void newBoardWithHandicapIsSetUpAndDrawn() throws Exception {
        Locale locale = Locale.getDefault();
        // A comma-decimal locale is set while the dialog is filled and confirmed, and restored in
        // finally.
        Locale.setDefault(Locale.GERMANY);
        try {
            menu("menu.newBoard");
            DialogPane pane = dialog();
            run(() -> {
                ((TextField) pane.lookup("#mBlack")).setText("Kuro");
                ((TextField) pane.lookup("#mWhite")).setText("Shiro");
                combo(pane, "#mBoardSize").setValue(9);
                combo(pane, "#mHandicap").setValue(3);
                ((TextField) pane.lookup("#mKomi")).setText("0.5");
            });
            press(pane, ButtonType.OK);
        } finally {
            Locale.setDefault(locale);
        }
        press(dialog(), ButtonType.YES); // three stones: who plays first is asked
        // the komi keeps its decimal point in a comma locale
        assertTrue(text().matches(".*SZ\\[9].*PB\\[Kuro]PW\\[Shiro]HA\\[3]KM\\[0.5].*AB\\[cg]\\[gc]\\[gg]\\)"), text());
        assertTrue(ctrl.getClickMediator().isWhiteTurn());
        assertFalse(sgf().isModified());
        // the grid is drawn again: a 9x9 board has its second line here
        waitFor(() -> {
            // The grid is the goban pane's first layer; between rows 4 and 5 at column 2 only a
            // vertical grid line is dark.
            var grid = (Canvas) ((Parent) stage.getScene().lookup("#gobanPane")).getChildrenUnmodifiable().get(0);
            int y = (ctrl.getBoardContext().rowToY(4) + ctrl.getBoardContext().rowToY(5)) / 2;
            return grid.snapshot(null, null).getPixelReader().getColor(ctrl.getBoardContext().columnToX(2), y)
                    .getBrightness() < 0.3;
        }, 20);
    }

    @Test
    void filesOpenConvertedWithTheirGameInfoAndComeBackFromRecentFiles() throws Exception {
        // a game of one node: its game info reaches the summary tab
        File one = write("one.sgf", "(;FF[4]GM[1]SZ[9]PB[Kuro]PW[Shiro]HA[2]KM[0.5]AB[cc][gg])");
        // A one-node game has no moves to replay, yet its game info must still reach the summary
        // tab's labels.
        run(() -> ctrl.openFile(one));
        shown();
        assertTrue(label("#mTextPB").startsWith("Kuro"));
        assertEquals("0.5", label("#mTextKomi"));

        // The NGF file is converted on opening and must end with three moves, while the record
        // stays unmodified.
        File ngf = write("game.ngf", String.join("\n", "Test game", "9", "Shiro 2d", "Kuro 1k", "www.example.org", "0",
                "0", "6", "20240105", "0", "White wins", "3", "PMABBDDAB", "PMACWFFAC", "PMADBDFAD", ""));
        run(() -> ctrl.openFile(ngf));
        shown();
        assertTrue(text().endsWith(";B[cc];W[ee];B[ce])"));
        assertFalse(sgf().isModified());

        // only the SGF went into the recent files
        Menu recent = (Menu) item("menu.recentFiles");
        assertFalse(call(() -> recent.getItems().stream().anyMatch(i -> i.getText().endsWith(".ngf"))));
        // Reopening from the recent files menu must bind the record to the same file object and
        // content again.
        run(recent.getItems().stream().filter(i -> i.getText().endsWith("one.sgf")).findFirst().orElseThrow()::fire);
        shown();
        assertEquals(one, sgf().getFile());
        assertTrue(text().contains("AB[cc][gg]"));
    }

    @Test
    void gamesComeFromAUrlAndFromDrops() throws Exception {
        // Port 0 lets the system choose a free port; the body wraps the SGF in HTML, so the loader
        // must find the game inside the page.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            byte[] body = ("<html>" + GAME + "</html>").getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        try {
            menu("menu.openUrl");
            enter("http://127.0.0.1:" + server.getAddress().getPort() + "/kifu/game.sgf");
            waitFor(() -> sgf().toString().contains("C[end]"), 20);
            assertEquals("Kuro", call(() -> sgf().getPropertyValue("PB")));
            // A game read from a URL has no file behind it, so it counts as modified.
            assertTrue(sgf().isModified());
        } finally {
            server.stop(0);
        }
        run(() -> sgf().setModified(false));

        // two files: the first opens here, the second in a window of its own
        ClipboardContent files = new ClipboardContent();
        files.putFiles(List.of(write("first.sgf", "(;FF[4]GM[1]SZ[13]PB[First];B[cc])"),
                write("second.sgf", "(;FF[4]GM[1]SZ[9]PB[Second];B[dd])")));
        drop(files);
        waitFor(() -> "First".equals(sgf().getPropertyValue("PB")), 20);
        // The other window is the last showing one that is not this stage; it is closed in finally
        // even if its title never appears.
        Stage other = call(() -> (Stage) windows().stream().filter(w -> w != stage && w.isShowing())
                .reduce((a, b) -> b).orElseThrow());
        try {
            waitFor(() -> "second.sgf".equals(other.getTitle()), 20);
        } finally {
            run(other::close);
        }

        ClipboardContent sgfText = new ClipboardContent();
        sgfText.putString(GAME);
        drop(sgfText);
        waitFor(() -> "Kuro".equals(sgf().getPropertyValue("PB")), 20);
    }

    /** Drops the content on the board, where a drag and drop gesture ends. */
    void drop(ClipboardContent content) throws Exception {
        run(() -> {
            // A Dragboard is built on a local clipboard through internal JavaFX helpers, since a
            // real drag gesture cannot be started here.
            Dragboard board = DragboardHelper.createDragboard(Toolkit.getToolkit().createLocalClipboard());
            board.setContent(content);
            Node target = stage.getScene().lookup("#gobanPane");
            // The drop lands at point (10, 10) on the goban pane with COPY as the transfer mode.
            Event.fireEvent(target, new DragEvent(target, target, DragEvent.DRAG_DROPPED, board, 10, 10, 10, 10,
                    TransferMode.COPY, null, target, null));
        });
    }

    @Test
    void savedInTheChosenCharsetAndCloseAsksFirst() throws Exception {
        // The black player's name uses non-ASCII characters so that the charset choice decides how
        // they are saved.
        File file = write("kifu.sgf", GAME.replace("PB[Kuro]", "PB[\u9ed2\u7530]"));
        run(() -> ctrl.openFile(file));
        shown();
        menu("menu.charset");
        DialogPane pane = dialog();
        run(() -> combo(pane, ".combo-box").setValue("Shift_JIS"));
        press(pane, ButtonType.OK);
        assertTrue(sgf().isModified());

        menu("menu.save");
        press(dialog(), ButtonType.YES); // the file exists: overwriting is asked
        // Reading the saved bytes as Shift_JIS must give back the CA property, the name and the
        // final comment.
        String saved = new String(Files.readAllBytes(file.toPath()), "Shift_JIS");
        assertTrue(saved.contains("CA[Shift_JIS]") && saved.contains("PB[\u9ed2\u7530]") && saved.contains("C[end]"), saved);
        assertFalse(sgf().isModified());
        assertEquals("kifu.sgf", call(stage::getTitle));

        // an unsaved move: Cancel in the save question keeps the window, No closes it through the shutdown
        click(5, 5, MouseButton.PRIMARY);
        assertTrue(sgf().isModified());
        // a save that fails (a full disk) leaves the record unsaved
        run(() -> sgf().setFile(new File("/dev/full")));
        menu("menu.save");
        press(dialog(), ButtonType.YES);
        press(dialog(), ButtonType.OK);
        assertTrue(sgf().isModified());
        // The shared board size is set to 19 so the test can see that the No path through shutdown
        // writes back this board's 9.
        Settings.setBoardSize(19);
        menu("menu.close");
        press(dialog(), ButtonType.CANCEL);
        assertTrue(call(stage::isShowing));
        menu("menu.close");
        press(dialog(), ButtonType.NO);
        waitFor(() -> !stage.isShowing(), 20);
        assertEquals(9, Settings.getBoardSize(0));
    }

    @Test
    void copiedToAndPastedFromTheClipboard() throws Exception {
        load(GAME);
        menu("menu.copy");
        waitFor(() -> sgf().toString().equals(Clipboard.getSystemClipboard().getString()), 20);

        // a game of one node pasted with the source tab's button: its game info read, not saved
        TabPane tabs = find("#tabPane");
        // The source tab holds the paste button, so it is selected before the button is looked up
        // by its label.
        run(() -> {
            ClipboardContent content = new ClipboardContent();
            content.putString("(;FF[4]GM[1]SZ[9]PB[Pasted]KM[7.5]AW[ee])");
            Clipboard.getSystemClipboard().setContent(content);
            tabs.getSelectionModel().selectLast();
        });
        run(call(() -> labeled(stage, Button.class, Resources.getString("paste")))::fire);
        shown();
        assertEquals("Pasted", call(() -> sgf().getPropertyValue("PB")));
        assertTrue(sgf().isModified());
    }

    @Test
    void navigatedFromTheMenuTheButtonsTheWheelAndTheTree() throws Exception {
        load(GAME);
        // Each pair is a menu key and text of the node the cursor must reach, starting at the main
        // line's end.
        String[][] menuMoves = {{"lastNodeOfMainTree", "B[ge]"}, {"firstNode", "C[root]"}, {"nextNode", "B[cc]"},
                {"fastForward", "B[ge]"}, {"fastRewind", "C[root]"}, {"nextComment", "W[gg]"}, {"nextComment", "B[ge]"},
                {"prevComment", "W[gg]"}, {"nextVariation", "B[cg]"}, {"prevNode", "W[gg]"}};
        for (String[] move : menuMoves) {
            run(item(move[0])::fire);
            assertAt(move[1]);
        }

        // each button moves as its icon shows: the first row back, the second forward
        Parent navi = find("#naviButtons");
        // Buttons are taken in lookup order, so index i of buttonMoves matches the i-th button.
        List<Node> buttons = call(() -> List.copyOf(navi.lookupAll(".button")));
        String[][] buttonMoves = {{"B[ge]", "W[gc]"}, {"B[ge]", "C[root]"}, {"B[ge]", "C[root]"}, {"B[ge]", "B[cg]"},
                {"B[ge]", "W[gg]"}, {"W[gg]", "B[cg]"}, {"W[gg]", "B[ge]"}, {"W[gg]", "B[ge]"}, {"W[gg]", "B[cg]"},
                {"W[gg]", "B[ge]"}};
        for (int i = 0; i < buttonMoves.length; i++) {
            String from = buttonMoves[i][0];
            Button button = (Button) buttons.get(i);
            run(() -> {
                sgf().setCurrentNode(at(from));
                button.fire();
            });
            assertAt(buttonMoves[i][1]);
        }

        // the wheel: down goes forward, up back
        run(() -> sgf().setCurrentNode(at("C[root]")));
        // A negative delta is a wheel turn down: root, then B[cc], then W[gg], then back up to
        // B[cc].
        for (double delta : new double[] {-40, -40, 40}) {
            run(() -> Event.fireEvent(stage.getScene().lookup("#gobanPane"), new ScrollEvent(ScrollEvent.SCROLL,
                    10, 10, 10, 10, false, false, false, false, false, false, 0, delta, 0, delta,
                    ScrollEvent.HorizontalTextScrollUnits.NONE, 0, ScrollEvent.VerticalTextScrollUnits.NONE, 0, 0, null)));
        }
        assertAt("B[cc]");

        // the tree: the second variation's move, labelled with 9x9 coordinates, takes the cursor there
        TreeView<String> tree = find("#treePane");
        // The sixth child of the first game's item is the second variation's item; on 9x9 its
        // W[dd] is D6, since row d is the fourth from the top, 9 - 4 + 1 = 6.
        TreeItem<String> variation = call(() -> tree.getRoot().getChildren().get(0).getChildren().get(5));
        run(() -> variation.setExpanded(true));
        assertEquals("(4)  D6", call(() -> variation.getChildren().get(0).getValue()));
        run(() -> tree.getSelectionModel().select(variation.getChildren().get(0)));
        assertAt("W[dd]");

        // counting the territory and ending it leave the cursor where it was
        run(item("menu.countTerritory")::fire);
        run(item("menu.countTerritory")::fire);
        assertSame(at("W[dd]"), call(() -> sgf().getCurrentNode()));
    }

    /** Selects the tree item at the child indexes under the hidden root; returns the menu its cell offers. */
    ContextMenu select(int... path) throws Exception {
        TreeView<String> tree = find("#treePane");
        TreeItem<String> item = call(() -> {
            TreeItem<String> i = tree.getRoot();
            // Each item on the way is expanded and the tree laid out so that a cell exists for the
            // target; no visible cell throws NoSuchElementException.
            for (int index : path) {
                i.setExpanded(true);
                i = i.getChildren().get(index);
            }
            tree.layout();
            return i;
        });
        return call(() -> {
            tree.getSelectionModel().select(item);
            return tree.lookupAll(".tree-cell").stream().map(n -> (TreeCell<?>) n)
                    .filter(c -> c.getTreeItem() == item).findFirst().orElseThrow().getContextMenu();
        });
    }

    static void choose(ContextMenu menu, String key) throws Exception {
        // Fired with later because many of these items open a modal dialog.
        later(call(() -> find(menu.getItems(), Resources.getString(key)))::fire);
    }

    @Test
    void gameTreeEditedFromItsMenus() throws Exception {
        load(GAME);
        // Path 0, 2 is W[gg], the main line's second move.
        ContextMenu move = select(0, 2);
        choose(move, "tree.moveAnnotation.TE1");
        choose(move, "moveNumber");
        enter("10");
        choose(move, "tree.nodeAnnotation.N");
        enter("key move");
        choose(move, "tree.timing.BL");
        DialogPane time = dialog();
        // Five steps on the second spinner make the BL value begin with 300.
        run(() -> ((Spinner<?>) time.lookupAll(".spinner").toArray()[1]).increment(5));
        press(time, ButtonType.OK);
        waitFor(() -> at("W[gg]").toString().matches(".*MN\\[10]N\\[key move]TE\\[1]BL\\[300.*"), 5);
        choose(move, "tree.timing.OB");
        enter("3");
        waitFor(() -> at("W[gg]").toString().contains("OB[3]"), 5);
        choose(move, "tree.timing.OB");
        // The confirm waits for the dialog to close, so the assertion sees the result of the
        // rejected input.
        enter("three"); // not a number: the stones left stay as they were
        assertTrue(call(() -> at("W[gg]").toString()).contains("OB[3]"));

        // the second variation moved up: a change, undone
        run(() -> sgf().setModified(false));
        // Path 0, 5 is the second variation; moving it up swaps the two variations in the SGF
        // text.
        choose(select(0, 5), "tree.moveUpGameTree");
        waitFor(() -> sgf().toString().contains("(;W[dd])(;W[gc]"), 5);
        assertTrue(sgf().isModified());
        run(item("menu.undo")::fire);
        waitFor(() -> sgf().toString().contains("(;W[gc];B[ge]C[end])(;W[dd])"), 5);

        // the second variation deleted, the first merged into the main line, a node deleted
        choose(select(0, 5), "tree.removeTreeNode");
        press(dialog(), ButtonType.OK);
        choose(select(0, 4), "tree.mergeIntoParent");
        waitFor(() -> sgf().toString().endsWith(";B[cg];W[gc];B[ge]C[end])"), 5);
        choose(select(0, 4), "delete");
        waitFor(() -> sgf().toString().endsWith(";B[cg];B[ge]C[end])"), 5);
    }

    @Test
    void playedAndEditedOnTheBoard() throws Exception {
        // White aa in the corner has one liberty left, ab, beside black ba.
        load("(;FF[4]GM[1]SZ[9]AW[aa]AB[ba])");
        run(() -> ((TabPane) stage.getScene().lookup("#tabPane")).getSelectionModel().select(1));
        click(1, 2, MouseButton.PRIMARY); // a capture, counted in the summary tab
        shown();
        assertTrue(text().endsWith(";B[ab])"), text());
        assertEquals("1", label("#mTextCapB"));
        // After the capture white's stone at aa would have no liberty, and ba holds a stone, so
        // neither click adds a move.
        click(1, 1, MouseButton.PRIMARY); // a suicide is refused, a click on a stone plays nothing
        click(2, 1, MouseButton.PRIMARY);
        assertTrue(text().endsWith(";B[ab])"), text());
        tool("pass");
        assertTrue(text().endsWith(";B[ab];W[])"), text());

        // a setup stone, a mark and a label on the present node
        tool("boardEditor.menuPanel.editMode");
        tool("boardEditor.addStone.black");
        click(5, 5, MouseButton.PRIMARY);
        tool("boardEditor.markup.triangle");
        click(5, 5, MouseButton.PRIMARY);
        tool("boardEditor.label.ABC");
        click(6, 6, MouseButton.PRIMARY);
        assertTrue(text().endsWith(";W[]AB[ee]LB[ff:A]TR[ee])"), text());

        // read mode: clicks move through the game; play mode plays again
        tool("boardEditor.menuPanel.readMode");
        // Two secondary clicks step back two nodes, from the pass through B[ab] to the root.
        click(3, 3, MouseButton.SECONDARY);
        click(3, 3, MouseButton.SECONDARY);
        assertSame(at("AW[aa]"), call(() -> sgf().getCurrentNode()));
        tool("boardEditor.menuPanel.playMode");
        // From the root a click adds B[ii] as a new variation beside B[ab].
        click(9, 9, MouseButton.PRIMARY);
        assertTrue(text().endsWith("(;B[ii]))"), text());
        tool("boardEditor.insertMode.InsertMove"); // a move put in before the next one
        run(() -> sgf().setCurrentNode(at("AW[aa]")));
        // In insert mode B[hh] goes between the root and B[ab], which becomes a variation under
        // it.
        click(8, 8, MouseButton.PRIMARY);
        assertTrue(text().contains("AW[aa];B[hh](;B[ab]"), text());

        // a ko: the stone just taken cannot be taken back at once
        load("(;FF[4]GM[1]SZ[9]AB[ba][ab][bc]AW[ca][bb][db][cc])");
        tool("black");
        click(3, 2, MouseButton.PRIMARY);
        click(2, 2, MouseButton.PRIMARY);
        assertTrue(text().endsWith(";B[cb])"), text());
    }

    /** Double-clicks the comment area; returns the comment dialog. */
    DialogPane editComment() throws Exception {
        Node area = find("#commentTextArea");
        // A double click opens a modal dialog, so the event is fired with later.
        later(() -> Event.fireEvent(area, mouse(MouseEvent.MOUSE_CLICKED, 0, 0, MouseButton.PRIMARY, 2)));
        return dialog();
    }

    @Test
    void commentWrittenRemovedAndUndone() throws Exception {
        load(GAME);
        run(() -> sgf().setCurrentNode(at("B[cg]")));
        DialogPane pane = editComment();
        // typed at once: the text area has the focus
        waitFor(() -> pane.getScene().getFocusOwner() == pane.getContent(), 5);
        // replaceSelection types into the focused area as a user would.
        run(() -> ((TextArea) pane.getContent()).replaceSelection("a new comment"));
        press(pane, ButtonType.OK);
        TextArea area = find("#commentTextArea");
        assertEquals("a new comment", call(area::getText));
        assertTrue(call(() -> at("B[cg]").toString()).contains("C[a new comment]"));

        // an emptied comment goes through the game: the area follows, it is a change, it is undone
        run(() -> sgf().setModified(false));
        DialogPane empty = editComment();
        run(() -> ((TextArea) empty.getContent()).setText(""));
        press(empty, ButtonType.OK);
        // The emptied comment removes the C property itself, not just its text.
        assertFalse(call(() -> at("B[cg]").toString()).contains("C["));
        assertEquals("", call(area::getText));
        assertTrue(sgf().isModified());
        run(item("menu.undo")::fire);
        waitFor(() -> at("B[cg]").toString().contains("C[a new comment]"), 5);

        run(() -> sgf().setCurrentNode(at("B[cg]")));
        DialogPane clear = editComment();
        // The dialog's third button type clears the comment without any text being edited.
        press(clear, call(() -> clear.getButtonTypes().get(2)));
        assertFalse(call(() -> at("B[cg]").toString()).contains("C["));
    }

    @Test
    void gameInfoAndResultEditedAndSummarised() throws Exception {
        load(GAME);
        assertEquals("6.5", label("#mTextKomi"));

        // the summary tab's link opens the editor; Cancel changes nothing
        Node link = find("#mEditButton");
        // The link reacts to a single primary click.
        later(() -> Event.fireEvent(link, mouse(MouseEvent.MOUSE_CLICKED, 0, 0, MouseButton.PRIMARY, 1)));
        press(dialog(), ButtonType.CANCEL);

        menu("menu.editGameInfo");
        DialogPane info = dialog();
        run(() -> {
            ((TextField) info.lookup("#mBlackPlayerDisplay")).setText("Kuro Taro");
            ((TextField) info.lookup("#mEventDisplay")).setText("Club league");
        });
        // The result editor opens from a button inside the game info window, on top of that
        // dialog.
        later(call(() -> labeled(info.getScene().getWindow(), Button.class,
                Resources.getString("gameInfoEditor.editResult")))::fire);
        DialogPane result = dialog();
        run(() -> {
            // Result index 1 with a score of 2.5 is saved as RE[W+2.5].
            combo(result, "#mResult").getSelectionModel().select(1);
            ((RadioButton) result.lookup("#mRadioScore")).setSelected(true);
            ((TextField) result.lookup("#mPoints")).setText("2.5");
        });
        press(result, ButtonType.OK);
        press(info, ButtonType.OK);
        assertTrue(text().contains("PB[Kuro Taro]") && text().contains("RE[W+2.5]") && text().contains("EV[Club league]"));
        assertTrue(label("#mTextPB").startsWith("Kuro Taro"));
        assertTrue(label("#mTextResult").contains("2.5"), label("#mTextResult"));

        // the handicap box ticked with no number saves the rest; 25 stones, the last number offered, stay
        for (Integer stones : new Integer[] {null, 25, 0}) {
            menu("menu.editGameInfo");
            DialogPane edit = dialog();
            run(() -> {
                if (stones == null || stones == 25) {
                    ((CheckBox) edit.lookup("#mHasHandicapStones")).setSelected(true);
                    combo(edit, "#mHandicapDisplay").setValue(stones);
                }
                ((TextField) edit.lookup("#mRoundDisplay")).setText("R" + stones);
            });
            press(edit, ButtonType.OK);
            assertTrue(text().contains("RO[R" + stones + "]") && text().contains(stones == null ? "KM" : "HA[25]"), text());
        }
    }

    @Test
    void movesUndoneAndRedone() throws Exception {
        File file = write("undo.sgf", "(;FF[4]GM[1]SZ[9]PB[Alice]PW[Bob]AW[aa]AB[ba])");
        run(() -> ctrl.openFile(file));
        shown();
        // (1, 2) is ab and (5, 5) is ee, giving B[ab] and W[ee].
        click(1, 2, MouseButton.PRIMARY);
        click(5, 5, MouseButton.PRIMARY);
        waitFor(() -> sgf().toString().endsWith(";B[ab];W[ee])"), 5);
        run(item("menu.undo")::fire);
        waitFor(() -> sgf().toString().endsWith(";B[ab])"), 5);
        run(item("menu.undo")::fire);
        waitFor(() -> sgf().toString().endsWith("AW[aa])"), 5);
        shown();
        // the window still names the opened file
        assertEquals("undo.sgf", call(stage::getTitle));
        run(item("menu.redo")::fire);
        waitFor(() -> sgf().toString().endsWith(";B[ab])"), 5);
        assertTrue(sgf().isModified());
        assertEquals("undo.sgf", call(stage::getTitle));
        // the board and the summary tab show the restored game
        shown();
        // After the redo the cursor is still on the root, where no capture has been made yet, so
        // black's captures read 0 until the next node is shown.
        waitFor(() -> "0".equals(((Label) stage.getScene().lookup("#mTextCapB")).getText()), 5);
        run(item("nextNode")::fire);
        shown();
        assertEquals("1", label("#mTextCapB"));
    }
}
