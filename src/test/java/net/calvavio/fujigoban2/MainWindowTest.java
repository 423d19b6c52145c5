/*
 * Drives the real main menu on the JavaFX thread through FxRunner and checks that each of its two
 * board buttons opens a full board window. Main.start fills a fresh Stage. Each button is then
 * fired, and the newest other Stage is taken as the board it opened. assertBoardWindow checks, by
 * CSS id, the parts both board windows share. The computer board is fired with FxRunner.later, and
 * the test polls for the dialog it raises before it looks for the board.
 */
package net.calvavio.fujigoban2;

import static org.junit.jupiter.api.Assertions.*;

import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuBar;
import javafx.scene.control.TabPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

class MainWindowTest {

    @Test
    void mainMenuOpensBothBoards() throws Exception {
        // The Stage is built and Main.start is run inside one FxRunner.call, so both happen on the
        // FX thread and the filled Stage comes back to the test.
        Stage main = FxRunner.call(() -> {
            Stage stage = new Stage();
            new Main().start(stage);
            return stage;
        });
        // The title is the application name and the menu name, joined by one space.
        assertEquals(Resources.getString("fujiGoban") + " " + Resources.getString("mainMenu"),
                FxRunner.call(main::getTitle));
        assertFalse(FxRunner.call(() -> main.getIcons().isEmpty()));

        Button local = FxRunner.call(() -> FxRunner.labeled(main, Button.class,
                Resources.getString("mainMenu.localBoard")));
        FxRunner.run(local::fire);
        // reduce((a, b) -> b) keeps the last matching window, taken as the one just opened.
        // orElseThrow fails the test if the button opened nothing.
        Stage editor = FxRunner.call(() -> (Stage) FxRunner.windows().stream()
                .filter(w -> w != main && w instanceof Stage).reduce((a, b) -> b).orElseThrow());
        assertBoardWindow(editor);
        // Closing the editor first leaves the computer board as the only non-dialog Stage besides
        // the main one.
        FxRunner.run(editor::close);

        // with no program set up, the computer board asks for one
        Button computer = FxRunner.call(() -> FxRunner.labeled(main, Button.class,
                Resources.getString("mainMenu.computerBoard")));
        FxRunner.later(computer::fire);
        FxRunner.waitFor(() -> FxRunner.windows().stream()
                .anyMatch(w -> w.getScene().getRoot() instanceof DialogPane), 20);
        // Dialogs are Stages too, so windows whose root is a DialogPane are left out here.
        Stage board = FxRunner.call(() -> (Stage) FxRunner.windows().stream()
                .filter(w -> w != main && w instanceof Stage
                        && !(w.getScene().getRoot() instanceof DialogPane))
                .reduce((a, b) -> b).orElseThrow());
        assertBoardWindow(board);
        assertNotNull(FxRunner.call(() -> board.getScene().lookup("#treePane")));
        FxRunner.run(() -> FxRunner.windows().stream()
                .filter(w -> w.getScene().getRoot() instanceof DialogPane)
                .forEach(w -> ((Stage) w).close()));
        FxRunner.run(() -> {
            board.close();
            main.close();
        });
    }

    private static void assertBoardWindow(Stage stage) throws Exception {
        FxRunner.run(() -> {
            Node menuBar = stage.getScene().lookup("#menuBar");
            // The menu bar must hold at least five menus, and the tab pane at least four tabs.
            assertTrue(menuBar instanceof MenuBar && ((MenuBar) menuBar).getMenus().size() >= 5);
            assertNotNull(stage.getScene().lookup("#toolBar"));
            assertTrue(((TabPane) stage.getScene().lookup("#tabPane")).getTabs().size() >= 4);
            Node goban = stage.getScene().lookup("#gobanPane");
            // lookupAll("*") searches the goban pane and everything under it. A Canvas wider than
            // 100 px counts as the drawn board.
            assertTrue(goban.lookupAll("*").stream().anyMatch(n -> n instanceof Canvas
                    && ((Canvas) n).getWidth() > 100));
        });
    }
}
