/*
 * Runs a local board-editor window: it edits the current SGF node, shows dialogs for charset, game
 * info, board colours and URLs, opens dropped files and URLs, and opens further windows. Auto
 * replay works through startPeriodicTask, which starts a one-thread scheduler whose PeriodicTask
 * steps the board view on the JavaFX thread until there is no next node; stopPeriodicTask clears
 * it, and shutdown calls it too. Territory results go into a score tab held at index 0 of the
 * "#tabPane" built by LocalSceneFactory and are removed when counting ends. URL loads run in the
 * background through SgfLoadService.
 */
package net.calvavio.fujigoban2.editor;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Optional;
import java.util.SortedMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextInputDialog;
import javafx.scene.input.Dragboard;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import net.calvavio.board.TerritoryCounter;
import net.calvavio.fujigoban2.AbstractGobanController;
import net.calvavio.fujigoban2.GobanDrawerSet;
import net.calvavio.fujigoban2.Goban;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.Settings;
import net.calvavio.fujigoban2.components.ColorSettingDialog;
import net.calvavio.fujigoban2.components.CoordinatesGobanPane;
import net.calvavio.fujigoban2.components.GameInfoDialog;
import net.calvavio.fujigoban2.components.ScoreViewPane;
import net.calvavio.fujigoban2.components.Stoppable;
import net.calvavio.fujigoban2.computer.ComputerGobanController;
import net.calvavio.fujigoban2.computer.ComputerGobanSceneFactory;
import net.calvavio.sgf.Node;
import net.calvavio.sgf.Sgf;
import net.calvavio.sgf.SgfTreePath;
import net.calvavio.sgf.property.PropertyDD;
import net.calvavio.util.CharsetDetector;

public class LocalGobanController extends AbstractGobanController {

    private static final Logger LOGGER = Logger.getLogger(LocalGobanController.class.getName());

    /**
     * SGF markup identifiers that removeMarkups strips from the current node; the list ends with
     * DD, so clearing markup also clears dimming.
     */
    private static final String[] MARKUP_PROPERTIES =
            {
                    "CR",
                    "MA",
                    "SL",
                    "SQ",
                    "TR",
                    "TB",
                    "TW",
                    "LB",
                    "LN",
                    "AR",
                    "DD"
            };

    /**
     * Non-null only while auto replay runs; startPeriodicTask uses it as the "already running"
     * check, and stopPeriodicTask resets it to null so replay can be started again.
     */
    private ScheduledThreadPoolExecutor scheduler;

    public LocalGobanController(Stage stage) {
        super(stage);
    }

    @Override
    public void shutdown() {
        super.shutdown();
        // The superclass shutdown runs first; stopping the scheduler afterwards ensures no replay
        // step is left pending once the window has gone.
        stopPeriodicTask();
    }

    public LocalSceneFactory getLocalFactory() {
        // The panel is the factory that createPanel returned, so this cast holds unless a subclass
        // makes createPanel return a different type.
        return (LocalSceneFactory) super.getPanel();
    }

    protected LocalSceneFactory newLocalFactory() {
        return new LocalSceneFactory(this);
    }

    public final void changeCharset() {
        Charset charset = getSgf().getCharset();
        // サポートされる文字セット一覧を取得する
        SortedMap<String, Charset> map = Charset.availableCharsets();
        // The dialog starts on the document's current charset name and offers every charset the
        // runtime reports, sorted by name.
        ChoiceDialog<String> dialog = new ChoiceDialog<>(charset.name(), map.keySet());
        dialog.setTitle(Resources.getString("dialog.charset.title"));
        dialog.setHeaderText(Resources.getString("dialog.charset.header"));
        dialog.setResizable(true);
        dialog.getDialogPane().setMinSize(200, 200);
        Optional<String> result = dialog.showAndWait();
        // If the dialog is cancelled the result is empty and the charset stays as it was; an error
        // while setting it is shown as a warning and not thrown.
        if (result.isPresent()) {
            try {
                LOGGER.info("setCharset " + result.get());
                getSgf().setCharset(Charset.forName(result.get()));
            } catch (Exception e) {
                Goban.showWarning(e);
            }
        }
    }

    /**
     * Goes through the close request, so the save prompt, shutdown and the saved sizes run as
     * when the window itself is closed.
     */
    public final void closeWindow() {
        getStage().fireEvent(new WindowEvent(getStage(), WindowEvent.WINDOW_CLOSE_REQUEST));
    }

    public final void showSettings() {
        GameInfoDialog dialog = new GameInfoDialog(this);
        Optional<ButtonType> result = dialog.showAndWait();
        // Game info is written back only on OK; any other way of closing throws away the edits
        // made in the dialog.
        if (result.isPresent() &&
                result.get() == ButtonType.OK) {
            dialog.save();
        }
    }

    public final void showBoardSettings() {
        // The four current values are saved before the dialog opens so that a non-OK button can
        // put them back; if the dialog returns no result at all, neither branch runs and nothing
        // is restored.
        Color boardColor = Settings.getBoardColor();
        double line = Settings.getBoardLineThickness();
        Color background = Settings.getCoordinatesBackgroundColor();
        Color coordinates = Settings.getCoordinatesColor();
        ColorSettingDialog dialog = new ColorSettingDialog();
        Optional<ButtonType> result = dialog.showAndWait();
        if (result.isPresent()) {
            dialog.close();
            if (result.get() == ButtonType.OK) {
                CoordinatesGobanPane pane = (CoordinatesGobanPane) lookup("#coordinatesGobanPane");
                // On OK the goban pane is repainted so it shows the new colours and line
                // thickness.
                pane.getController().repaint();
            } else {
                // restore
                Settings.setBoardColor(boardColor);
                Settings.setBoardLineThickness(line);
                Settings.setCoordinatesBackgroundColor(background);
                Settings.setCoordinatesColor(coordinates);
            }
        }
    }

    public final void removeMarkups() {
        Sgf sgf = getSgf();
        Node node;
        if ((node = sgf.getCurrentNode()) != null) {
            for (String ident : MARKUP_PROPERTIES) {
                // Only identifiers the node actually has are removed; with no current node nothing
                // happens.
                if (node.hasProperty(ident)) {
                    sgf.removePropertyFromCurrentNode(ident);
                }
            }
        }
    }

    public final void toggleDimming() {
        Sgf sgf = getSgf();
        Node node;
        if ((node = sgf.getCurrentNode()) != null) {
            // Any existing DD is removed first, and a new empty PropertyDD is then always added,
            // so after this call the current node holds exactly one fresh DD.
            if (node.hasPropertyOfClass(PropertyDD.class)) {
                sgf.removePropertyFromCurrentNode("DD");
            }
            sgf.addPropertyToCurrentNode(new PropertyDD());
        }
    }

    public final void startPeriodicTask(double period, Stoppable listener) {
        if (scheduler == null) {
            // The period is in milliseconds and never below 100: a request of 50 becomes 100, and
            // 250.7 becomes 250 after the cast to long.
            period = Math.max(100.0, period);
            scheduler = new ScheduledThreadPoolExecutor(1);
            // The initial delay is zero, so the first step happens at once; later calls do nothing
            // while a scheduler exists, so the first listener and period stay in effect.
            scheduler.scheduleAtFixedRate(new PeriodicTask(listener), 0L, (long) period, TimeUnit.MILLISECONDS);
        }
    }

    public final void stopPeriodicTask() {
        if (scheduler != null && !scheduler.isShutdown()) {
            // shutdownNow also drops steps still waiting in the queue, and nulling the field lets
            // startPeriodicTask create a new scheduler later.
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    @Override
    protected final void onTerritoryCounted(TerritoryCounter tc) {
        Tab tab;
        // The score tab is created once and put at index 0; on a later count the existing tab at
        // index 0 is reused and only its content is replaced.
        if (lookup("#scoreView") == null) {
            tab = new Tab();
            tab.setId("scoreView");
            tab.setText(Resources.getString("resultDialog.title"));
            getTabPane().getTabs().add(0, tab);
        } else {
            tab = getTabPane().getTabs().get(0);
        }
        getTabPane().getSelectionModel().select(0);
        // Closing the score view calls setCounting(false), which ends counting mode on the
        // controller.
        ScoreViewPane view = new ScoreViewPane(tc, () -> setCounting(false));
        tab.setContent(view);
    }

    @Override
    protected final void onCountEnd() {
        if (getTabPane() != null) {
            // Removal is by index, which relies on the score tab still being first, where
            // onTerritoryCounted placed it.
            if (getTabPane().lookup("#scoreView") != null) {
                getTabPane().getTabs().remove(0);
            }
        }
    }

    public final void handleDrop(Dragboard db) {
        if (db == null) {
            return;
        }
        // Files win over URLs, and URLs over plain text: the first file replaces this window's
        // game, and each further file opens in a window of its own.
        if (db.hasFiles()) {
            File file = db.getFiles().get(0);
            openFile(file);
            if (db.getFiles().size() > 1) {
                for (int i = 1; i < db.getFiles().size(); i++) {
                    File f = db.getFiles().get(i);
                    openInNewWindow(f);
                }
            }
        } else if (db.hasUrl()) {
            loadFromUrl(db.getUrl());
        } else if (db.hasString()) {
            // Dropped text is parsed directly as SGF into the current document.
            getSgf().parseString(db.getString());
        }
    }

    private static void openInNewWindow(File file) {
        Stage stage = new Stage();
        LocalGobanController ctrl = new LocalGobanController(stage);
        LocalSceneFactory fac = ctrl.getLocalFactory();
        stage.setTitle(fac.getTitle());
        stage.setScene(fac.getScene());
        stage.getIcons().add(Resources.loadImage("icon.png"));
        stage.show();
        // setUp runs after the stage is shown and before the file is opened, the same order
        // openComputerBoard uses.
        ctrl.setUp();
        ctrl.openFile(file);
    }

    public final void openUrlDialog() {
        TextInputDialog dialog = new TextInputDialog();
        dialog.setTitle(Resources.getString("dialog.openUrl.title"));
        dialog.setHeaderText(Resources.getString("dialog.openUrl.text"));
        dialog.setResizable(true);
        dialog.getDialogPane().setPrefSize(400, 200);
        Optional<String> result = dialog.showAndWait();
        if (result.isPresent()) {
            String strUrl = result.get();
            loadFromUrl(strUrl);
        }
    }

    private void loadFromUrl(String strUrl) {
        Charset charset;
        // The charset is first guessed from the URL string; if nothing is detected, the current
        // document's charset is used.
        if ((charset = CharsetDetector.getInstance().detectCharset(strUrl)) == null) {
            charset = getSgf().getCharset();
        }

        Service<String> service = new SgfLoadService(this, charset, strUrl);
        // The download runs off the JavaFX thread, and the result is parsed into this controller's
        // SGF when the service succeeds.
        service.start();
    }

    public final TextArea getCommentArea() {
        return (TextArea) lookup("#commentTextArea");
    }

    public final void openComputerBoard() {
        Stage stage = new Stage();
        ComputerGobanController ctl = new ComputerGobanController(stage);
        ComputerGobanSceneFactory fac = ctl.getComputerSceneFactory();
        stage.setTitle(fac.getTitle());
        stage.setScene(fac.getScene());
        stage.getIcons().add(Resources.loadImage("icon.png"));
        stage.show();
        // The new window is shifted 20 pixels right and down so it does not sit exactly on top of
        // this one.
        stage.setX(stage.getX() + 20);
        stage.setY(stage.getY() + 20);
        fac.getComputerController().setUp();
        ComputerGobanController pc = fac.getComputerController();
        // The game is copied by writing this SGF out as text and parsing it into the new board,
        // and the cursor path is then copied so both boards show the same node.
        pc.getSgf().parseString(getSgf().toString());
        SgfTreePath path = getSgf().getCursorPath();
        pc.getSgf().setCursorPath(path);
    }

    private TabPane getTabPane() {
        return (TabPane) lookup("#tabPane");
    }

    @Override
    protected GobanDrawerSet createPanel() {
        return newLocalFactory();
    }

    @Override
    public GobanDrawerSet getPanel() {
        return getLocalFactory();
    }

    /**
     * This runs on the scheduler thread, but the board is advanced on the JavaFX thread through
     * runLater. Once nextNode returns null, replay stops and the listener is told.
     */
    final class PeriodicTask implements Runnable {

        /**
         * Told to stop once, when replay has moved past the last node.
         */
        private final Stoppable listener;

        public PeriodicTask(Stoppable listener) {
            this.listener = listener;
        }

        @Override
        public final void run() {
            Platform.runLater(() -> {
                Node node;
                // stop when the last move has been reached
                if ((node = getBoardView().nextNode()) == null) {
                    // The scheduler is cleared before the listener is notified, so a listener that
                    // starts replay again from stop() gets a new scheduler.
                    stopPeriodicTask();
                    listener.stop();
                }
            });
        }
    }

}
