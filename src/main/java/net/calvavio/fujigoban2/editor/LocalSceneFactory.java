/*
 * Builds the editor window's scene: a horizontal split with the coordinate goban on the left and,
 * on the right, a vertical split of tabs, the comment area and tree navigation. Each divider
 * position is read from Settings when the window is built and written back by close-request
 * filters on the stage, which also fire when LocalGobanController.closeWindow is used. The split
 * reacts to the mouse wheel by moving through the game, and hands dropped data to
 * LocalGobanController.handleDrop. Drawers, menu bar and tool bar are created against the same
 * controller, and an editor drawer is also registered as a model listener.
 */
package net.calvavio.fujigoban2.editor;

import java.util.List;

import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.MenuBar;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToolBar;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Region;
import javafx.stage.WindowEvent;

import net.calvavio.fujigoban2.AbstractGobanController;
import net.calvavio.fujigoban2.GobanDrawerSet;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.Settings;
import net.calvavio.fujigoban2.components.AutoReplayTab;
import net.calvavio.fujigoban2.components.BoardEditorTab;
import net.calvavio.fujigoban2.components.CommentTextArea;
import net.calvavio.fujigoban2.components.CoordinatesGobanPane;
import net.calvavio.fujigoban2.components.GameInfoTab;
import net.calvavio.fujigoban2.components.SourceTab;
import net.calvavio.fujigoban2.components.TreeNaviPane;
import net.calvavio.fujigoban2.drawer.CanvasDrawer;
import net.calvavio.fujigoban2.drawer.EditorDrawer;

public class LocalSceneFactory extends GobanDrawerSet {
    public static final String STYLE = Resources.getStylesheetUrl("local.css");

    public LocalSceneFactory(LocalGobanController ctrl) {
        super(ctrl);
    }

    @Override
    public List<CanvasDrawer> createDrawers() {
        // The base drawers come first and the editor drawer last; it also listens to model changes
        // so it can redraw when the game changes.
        List<CanvasDrawer> drawers = super.createDrawers();
        EditorDrawer editorDrawer = createEditorDrawer();
        getLocalController().addModelListener(editorDrawer);
        drawers.add(editorDrawer);
        return drawers;
    }

    protected EditorDrawer createEditorDrawer() {
        return new EditorDrawer(getLocalController());
    }

    @Override
    protected void applyStyles() {
        super.applyStyles();
        addStylesheet(STYLE);
    }

    @Override
    public String getTitle() {
        return Resources.getString("fujiGoban");
    }

    @Override
    protected MenuBar createMenuBar() {
        return new GobanMenuBar(getLocalController());
    }

    @Override
    protected ToolBar createToolBar() {
        return new LocalToolBar(getLocalController());
    }

    @Override
    protected final Parent createCenter() {
        SplitPane sp = new SplitPane();
        sp.setOrientation(Orientation.HORIZONTAL);
        sp.getItems().add(new CoordinatesGobanPane(getLocalController()));

        LocalSceneFactory self = this;
        Node rightPane;
        SplitPane ssp = new SplitPane();
        ssp.setOrientation(Orientation.VERTICAL);
        // The right split holds three panes and so has two dividers, stored under separate keys
        // with defaults of 0.4 and 0.5.
        ssp.setDividerPosition(0, Settings.getDouble("TabDividerPosition", 0.4));
        ssp.setDividerPosition(1, Settings.getDouble("CommentDividerPosition", 0.5));

        TabPane tabPane = self.createTabPane();
        tabPane.setId("tabPane");
        // The tab pane keeps its height when the window is resized, so extra space goes to the
        // comment area and the tree pane.
        SplitPane.setResizableWithParent(tabPane, Boolean.FALSE);

        ssp.getItems().add(tabPane);
        ssp.getItems().add(self.createCommentArea());
        Region region = self.createMatchButtons();
        // createMatchButtons returns null here, so TreeNaviPane receives null unless a subclass
        // supplies buttons.
        ssp.getItems().add(new TreeNaviPane(self.getLocalController(), region));
        // remember the divider positions when the window is closed
        self.getStage().addEventFilter(WindowEvent.WINDOW_CLOSE_REQUEST,
                evt -> {
                    Settings.putDouble("TabDividerPosition", ssp.getDividerPositions()[0]);
                    Settings.putDouble("CommentDividerPosition", ssp.getDividerPositions()[1]);
                });
        rightPane = ssp;

        sp.getItems().add(rightPane);

        double position = Settings.getDouble("GobanDividerPosition", 0.7);
        sp.setDividerPosition(0, position);

        // the mouse wheel moves through the game
        sp.setOnScroll(evt -> {
            if (shouldHandleScroll()) {
                // Scrolling down (negative delta) moves to the next node and scrolling up to the
                // previous one; a zero delta moves nothing, but the event is still consumed.
                if (evt.getDeltaY() < 0) {
                    getLocalController().getBoardView().nextNode();
                } else if (evt.getDeltaY() > 0) {
                    getLocalController().getBoardView().prevNode();
                }
                evt.consume();
            }
        });

        self.getStage().addEventFilter(WindowEvent.WINDOW_CLOSE_REQUEST,
                event -> {
                    double pos = sp.getDividerPositions()[0];
                    Settings.putDouble("GobanDividerPosition", pos);
                });

        sp.setOnDragOver(evt -> {
            Dragboard db = evt.getDragboard();
            // Only drags that carry files are accepted, so URL or text drops reach handleDrop only
            // if another handler accepts them.
            if (db.hasFiles()) {
                evt.acceptTransferModes(TransferMode.COPY);
            }
        });

        sp.setOnDragDropped(evt -> {
            getLocalController().handleDrop(evt.getDragboard());
            evt.consume();
        });

        return sp;
    }

    /**
     * Override point: returning false leaves wheel events unconsumed so the board no longer steps
     * through the game.
     */
    protected boolean shouldHandleScroll() {
        return true;
    }

    /**
     * Builds the same vertical tab, comment and tree split as createCenter, with the same Settings
     * keys and close-time saving.
     */
    private Node buildRightPane() {
        SplitPane ssp = new SplitPane();
        ssp.setOrientation(Orientation.VERTICAL);
        ssp.setDividerPosition(0, Settings.getDouble("TabDividerPosition", 0.4));
        ssp.setDividerPosition(1, Settings.getDouble("CommentDividerPosition", 0.5));

        TabPane tabPane = createTabPane();
        tabPane.setId("tabPane");
        SplitPane.setResizableWithParent(tabPane, Boolean.FALSE);

        ssp.getItems().add(tabPane);
        ssp.getItems().add(createCommentArea());
        Region matchButtons = createMatchButtons();
        ssp.getItems().add(new TreeNaviPane(getLocalController(), matchButtons));
        getStage().addEventFilter(WindowEvent.WINDOW_CLOSE_REQUEST,
                event -> {
                    Settings.putDouble("TabDividerPosition", ssp.getDividerPositions()[0]);
                    Settings.putDouble("CommentDividerPosition", ssp.getDividerPositions()[1]);
                });
        return ssp;
    }

    protected TextArea createCommentArea() {
        return new CommentTextArea(getLocalController());
    }

    protected TabPane createTabPane() {
        TabPane tabPane = new TabPane();
        // Users cannot close tabs, so the score tab that the controller adds at index 0 is removed
        // only by onCountEnd.
        tabPane.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
        Tab tab = new GameInfoTab(getLocalController());
        // The game-info tab stays enabled during play; the other three tabs are bound to the
        // playing state.
        tabPane.getTabs().add(tab);

        tab = new BoardEditorTab(getLocalController());
        tabPane.getTabs().add(tab);
        bindTabDisable(tab);

        tab = new AutoReplayTab(getLocalController());
        tabPane.getTabs().add(tab);
        bindTabDisable(tab);

        tab = new SourceTab(getLocalController());
        tabPane.getTabs().add(tab);
        bindTabDisable(tab);
        return tabPane;
    }

    private Tab createDefaultTab() {
        return new AutoReplayTab(getLocalController());
    }

    // the tab is disabled while a game is being played
    private void bindTabDisable(Tab tab) {
        // Binding makes the disabled state follow the controller's playing property, so it cannot
        // also be set directly while bound.
        tab.disableProperty().bind(getLocalController().getPlaying());
    }

    protected Region createMatchButtons() {
        return null;
    }

    public LocalGobanController getLocalController() {
        AbstractGobanController ctrl;
        // Throws rather than returning null when the base class holds any other kind of
        // controller.
        if (!((ctrl = super.getController()) instanceof LocalGobanController)) {
            throw new IllegalStateException("Controller is not LocalGobanController.");
        }
        return (LocalGobanController) ctrl;
    }

    @Override
    public AbstractGobanController getController() {
        return getLocalController();
    }

}
