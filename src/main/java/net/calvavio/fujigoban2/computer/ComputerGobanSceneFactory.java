/*
 * Builds the window for playing against a computer engine by extending the local editor's scene
 * factory. It adds a computer stylesheet, inserts a sequence-number drawer into the parent's
 * drawer list, loads the match buttons from FXML, and supplies computer-specific versions of the
 * comment area, editor drawer, menu bar and toolbar. createTabPane puts a chart tab first and
 * selects it: a win-rate chart over a candidates table in a vertical split, plus ponder controls
 * that are disabled while the controller is reviewing or playing. The chart, candidates table and
 * drawer fields are only set when createTabPane and createDrawers run, so their getters return
 * null before then.
 */
package net.calvavio.fujigoban2.computer;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import javafx.beans.binding.BooleanBinding;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.chart.NumberAxis;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.control.Separator;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToolBar;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.Region;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import net.calvavio.fujigoban2.AbstractGobanController;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.editor.LocalGobanController;
import net.calvavio.fujigoban2.editor.LocalSceneFactory;
import net.calvavio.fujigoban2.drawer.CanvasDrawer;
import net.calvavio.fujigoban2.drawer.ComputerGobanEditorDrawer;
import net.calvavio.fujigoban2.drawer.EditorDrawer;
import net.calvavio.fujigoban2.drawer.SequenceNumberDrawer;
import net.calvavio.fujigoban2.fxml_controller.ButtonsController;
import net.calvavio.fujigoban2.fxml_controller.ChartController;

public class ComputerGobanSceneFactory extends LocalSceneFactory {

    /**
     * Resolved once when the class loads; applyStyles adds it after the parent has applied its own
     * styles.
     */
    public static final String STYLE = Resources.getStylesheetUrl("computer.css");

    private Chart chart;
    private CandidatesTable candidatesTable;
    private SequenceNumberDrawer drawer;

    /**
     * Requires the computer controller type, because getComputerController later casts the
     * parent's stored controller back to ComputerGobanController.
     */
    public ComputerGobanSceneFactory(ComputerGobanController ctrl) {
        super(ctrl);
    }

    @Override
    protected final void applyStyles() {
        super.applyStyles();

        addStylesheet(STYLE);
    }

    @Override
    public final List<CanvasDrawer> createDrawers() {
        List<CanvasDrawer> drawers = super.createDrawers();

        // Kept in a field for getDrawer and also registered as a model listener on the controller.
        drawer = this.createDrawer();
        getComputerController().addModelListener(drawer);
        // With five drawers from the parent, size()-2 is 3, so the new drawer goes in at index 3
        // and the last two move to indices 4 and 5, still drawn after it. The parent list needs at
        // least two entries, or the index is negative and add throws IndexOutOfBoundsException.
        drawers.add(drawers.size() -2, drawer); // 最後の2つの描画クラスの前に追加する

        return drawers;
    }

    /**
     * 通し番号描画クラスを作成する。
     * @return 通し番号描画クラス
     */
    private SequenceNumberDrawer createDrawer() {
        return new SequenceNumberDrawer(getComputerController().getBoardContext());
    }

    @Override
    public final Region createMatchButtons() {
        // If Buttons.fxml fails to load, the stack trace is printed and null is returned instead
        // of a region.
        Region region = null;

        try {
            URL location = Resources.getFxmlUrl("Buttons.fxml");
            FXMLLoader fxmlLoader = new FXMLLoader(location, Resources.getBundle());
            region = fxmlLoader.load();

            // The FXML controller exists only after load(), so the goban controller is injected
            // afterward.
            ButtonsController controller = fxmlLoader.getController();
            controller.setGobanController(getComputerController());

        } catch (IOException e) {
            e.printStackTrace();
        }

        return region;
    }

    @Override
    protected final TabPane createTabPane() {
        // The chart tab built here is inserted at index 0 and selected, so it comes before the
        // parent's tabs and is shown first.
        TabPane tp = super.createTabPane();

        SplitPane sp = new SplitPane();
        NumberAxis xAxis = new NumberAxis();
        NumberAxis yAxis = new NumberAxis();

        xAxis.setLabel(Resources.getString("tab.chart.labelX"));
        yAxis.setLabel(Resources.getString("tab.chart.labelY"));
        // With auto-ranging off, the Y axis stays fixed at 0 to 100 and does not rescale as
        // plotted values change.
        yAxis.setAutoRanging(false);
        yAxis.setLowerBound(0);
        yAxis.setUpperBound(100);

        // Stored for getChart; createChartButtons later reads it back as the BorderPane's center,
        // so it must be placed there before that call.
        chart = new Chart(xAxis, yAxis, getComputerController());

        BorderPane bp = new BorderPane(chart);
        // bp and sp are passed so the chart controls can move the chart into its own window and
        // restore the layout afterward.
        bp.setRight(createChartButtons(bp, sp));

        FlowPane fpane = new FlowPane();
        String ponderStr = Resources.getString("comp.ponder");
        final ToggleButton toggle = new ToggleButton(ponderStr + " OFF");
        toggle.setId("ponderToggleButton");
        toggle.setPrefHeight(32);
        // The listener only changes the label. Because the selection is then bound both ways to
        // the controller's pondering property, a change on either side flips the button and its
        // text. The binding also copies the controller's current value at bind time, which sets
        // the initial text.
        toggle.selectedProperty().addListener((ov, o, n) -> {
            if (n) {
                toggle.setText(ponderStr + " ON");
            } else {
                toggle.setText(ponderStr + " OFF");
            }
        });
        toggle.selectedProperty().bindBidirectional(getComputerController().getPondering());

        // True while reviewing or playing; the toggle and the settings button are both disabled
        // for as long as it is true.
        BooleanBinding controllable = getComputerController().getReviewing().or(getComputerController().getPlaying());
        toggle.disableProperty().bind(controllable);

        fpane.getChildren().add(toggle);
        fpane.getChildren().add(new Separator(Orientation.VERTICAL));
        fpane.getChildren().add(new Label(Resources.getString("comp.ponder.maxMoves")));

        // 表示する変化手順の最大数
        ChoiceBox<Number> cbMaxShowPly = new ChoiceBox<>();
        cbMaxShowPly.setId("ponderMaxMovesChoiceBox");
        cbMaxShowPly.getItems().addAll(0, 1, 2, 3, 4, 5, 7, 10, 15, 20, 25, 30, 40, 50);
        // The property comes from a static getter on ComputerGobanController rather than from this
        // factory's controller instance.
        cbMaxShowPly.valueProperty().bindBidirectional(ComputerGobanController.getMaxShowMoves());
        fpane.getChildren().add(cbMaxShowPly);

        // 詳細設定を表示するボタン
        Image image = Resources.loadImage("baseline_settings_black_24dp.png");
        ImageView iv = new ImageView(image);
        Button btnSettings = new Button("", iv);
        btnSettings.setId("ponderSettingButton");
        // Uses the same controllable binding as the ponder toggle.
        btnSettings.disableProperty().bind(controllable);
        fpane.getChildren().add(btnSettings);

        fpane.setId("candidatesSettings");
        bp.setBottom(fpane);

        candidatesTable = new CandidatesTable();
        candidatesTable.init();

        sp.getItems().addAll(bp, candidatesTable);
        sp.setOrientation(Orientation.VERTICAL);
        // 0.75 gives the chart area three quarters of the split and the candidates table the
        // remaining quarter.
        sp.setDividerPosition(0, 0.75);

        Tab tab = new Tab(Resources.getString("tab.chart"), sp);
        tp.getTabs().add(0, tab);
        tp.getSelectionModel().select(tab);

        return tp;
    }

    private void setupChartTab(TabPane tp) {
        SplitPane sp = new SplitPane();
        BorderPane bp = new BorderPane(createChart());
        bp.setRight(createChartButtons(bp, sp));
        bp.setBottom(createPonderPane());

        candidatesTable = new CandidatesTable();
        candidatesTable.init();

        sp.getItems().addAll(bp, candidatesTable);
        sp.setOrientation(Orientation.VERTICAL);
        sp.setDividerPosition(0, 0.75);

        Tab tab = new Tab(Resources.getString("tab.chart"), sp);
        tp.getTabs().add(0, tab);
        tp.getSelectionModel().select(tab);
    }

    /**
     * 先読みに関するコントロール群を作成する。
     * @return Ponderコントロールエリア
     */
    private Node createPonderPane() {
        FlowPane fpane = new FlowPane();

        // 先読みのON/OFF ボタンと有効無効の制御
        String ponderStr = Resources.getString("comp.ponder");
        final ToggleButton toggle = new ToggleButton(ponderStr + " OFF");
        toggle.setId("ponderToggleButton");
        toggle.setPrefHeight(32);
        toggle.selectedProperty().addListener((ov, o, n) -> {
            if (n) {
                toggle.setText(ponderStr + " ON");
            } else {
                toggle.setText(ponderStr + " OFF");
            }
        });
        toggle.selectedProperty().bindBidirectional(getComputerController().getPondering());
        BooleanBinding controllable = getComputerController().getReviewing().or(getComputerController().getPlaying());
        toggle.disableProperty().bind(controllable);

        fpane.getChildren().add(toggle);
        fpane.getChildren().add(new Separator(Orientation.VERTICAL));
        fpane.getChildren().add(new Label(Resources.getString("comp.ponder.maxMoves")));

        // 表示する変化手順の最大数
        ChoiceBox<Number> cbMaxShowPly = new ChoiceBox<>();
        cbMaxShowPly.setId("ponderMaxMovesChoiceBox");
        cbMaxShowPly.getItems().addAll(0, 1, 2, 3, 4, 5, 7, 10, 15, 20, 25, 30, 40, 50);
        cbMaxShowPly.valueProperty().bindBidirectional(ComputerGobanController.getMaxShowMoves());
        fpane.getChildren().add(cbMaxShowPly);

        // 詳細設定を表示するボタン
        Image image = Resources.loadImage("baseline_settings_black_24dp.png");
        ImageView iv = new ImageView(image);
        Button btnSettings = new Button("", iv);
        btnSettings.setId("ponderSettingButton");
        btnSettings.disableProperty().bind(controllable);
        fpane.getChildren().add(btnSettings);

        fpane.setId("candidatesSettings");

        return fpane;
    }

    /**
     * Loads ChartButtons.fxml and connects its controller to the chart in bp's center. Opening
     * moves the chart and buttons into a separate Stage; closing that stage moves them back.
     * Returns null if loading fails.
     */
    private Parent createChartButtons(BorderPane bp, SplitPane sp) {
        Parent parent = null;

        try {
            URL location = Resources.getFxmlUrl("ChartButtons.fxml");
            FXMLLoader fxmlLoader = new FXMLLoader(location, Resources.getBundle());
            parent = fxmlLoader.load();

            ChartController chartCtrl = fxmlLoader.getController();
            chartCtrl.setChart((Chart) bp.getCenter());

            chartCtrl.setOnOpened(() -> {
                // The divider positions are captured before anything moves, so the close filter
                // can restore them exactly.
                double[] pos = sp.getDividerPositions();

                BorderPane newpane = new BorderPane();
                newpane.setId("chartWindow");
                // A JavaFX node can have only one parent, so placing the center and right nodes in
                // the new pane removes them from bp; the close filter reverses this by putting
                // them back.
                newpane.setCenter(bp.getCenter());
                newpane.setRight(bp.getRight());

                Stage stage = new Stage();
                stage.setTitle(Resources.getString("tab.chart"));
                stage.setScene(new Scene(newpane));
                stage.show();

                // CandidatesTableをよく見えるように調整する
                sp.setDividerPosition(0, 0);

                // 新しいウィンドウを閉じたときの設定
                stage.addEventFilter(WindowEvent.WINDOW_CLOSE_REQUEST, t -> {
                    // SplitPaneのdivider位置をもとに戻す
                    sp.setDividerPositions(pos);
                    chartCtrl.setInNewWindow(false);
                    bp.setCenter(newpane.getCenter());
                    bp.setRight(newpane.getRight());
                });
            });

            // 思考中はインジケータを表示する
            chartCtrl.getProgressIndicator().visibleProperty().bind(getComputerController().getThinking());

        } catch(IOException e) {
            e.printStackTrace();
        }

        return parent;
    }

    private Chart createChart() {
        NumberAxis xAxis = new NumberAxis();
        NumberAxis yAxis = new NumberAxis();
        xAxis.setLabel(Resources.getString("tab.chart.labelX"));
        yAxis.setLabel(Resources.getString("tab.chart.labelY"));
        yAxis.setAutoRanging(false);
        yAxis.setLowerBound(0);
        yAxis.setUpperBound(100);

        chart = new Chart(xAxis, yAxis, getComputerController());
        return chart;
    }

    @Override
    protected final TextArea createCommentArea() {
        return new ComputerCommentTextArea(getComputerController());
    }

    @Override
    protected final EditorDrawer createEditorDrawer() {
        return new ComputerGobanEditorDrawer(getComputerController());
    }

    @Override
    protected final MenuBar createMenuBar() {
        return new ComputerGobanMenuBar(getComputerController());
    }

    @Override
    protected final ToolBar createToolBar() {
        return new ComputerGobanToolBar(getComputerController());
    }

    public final ComputerGobanController getComputerController() {
        // The cast holds because the constructor only accepts a ComputerGobanController.
        return (ComputerGobanController) super.getLocalController();
    }

    @Override
    protected final boolean shouldHandleScroll() {
        // Scroll events are handled only while no game is active.
        return !getComputerController().isGameActive();
    }

    public final Chart getChart() {
        return chart;
    }

    public final CandidatesTable getCandidatesTable() {
        return candidatesTable;
    }

    protected final SequenceNumberDrawer getDrawer() {
        return drawer;
    }

    @Override
    public final LocalGobanController getLocalController() {
        // Overridden so that parent code asking for the local controller gets the same computer
        // controller.
        return getComputerController();
    }

    @Override
    public final AbstractGobanController getController() {
        return getComputerController();
    }
}
