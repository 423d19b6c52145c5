/*
 * Builds a JavaFX tab that switches a Go board between read, play and edit modes and passes each
 * choice to the click handler taken from the LocalGobanController. The constructor builds the
 * three mode panes once into modePanes, then the mode radio buttons swap which pane sits under the
 * menu in contentBox, so only one pane shows at a time. The turn buttons and every edit tool
 * button share one toggle group, so choosing any of them deselects the previous one. The tab also
 * listens to the click handler, so the turn buttons follow "blackTurn" changes made elsewhere.
 */
package net.calvavio.fujigoban2.components;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Accordion;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import net.calvavio.clickhandler.ClickHandlerController;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.editor.LocalGobanController;
import net.calvavio.sgf.property.PropertyDD;

public final class BoardEditorTab extends Tab implements PropertyChangeListener {

    /**
     * The mode constants double as indexes into modePanes, modeKeys and the menu buttons, and the
     * loops run from READ_MODE to EDIT_MODE, so the values must stay 0, 1 and 2.
     */
    private static final int READ_MODE = 0;
    private static final int PLAY_MODE = 1;
    private static final int EDIT_MODE = 2;
    /**
     * Resource keys for the mode button captions, in the same order as the mode constants.
     */
    private final static String[] modeKeys = new String[]{
            "boardEditor.menuPanel.readMode",
            "boardEditor.menuPanel.playMode",
            "boardEditor.menuPanel.editMode"};
    /**
     * Shared by the black/white turn buttons and all markup, stone, label and clear-point buttons,
     * so at most one of them is selected at any moment.
     */
    private final ToggleGroup toggleGroup;
    private final LocalGobanController controller;
    private final ClickHandlerController clickHandler;
    /**
     * Indexed by the mode constants and filled in the constructor before createMenuBox reads it.
     */
    private final Pane[] modePanes;
    private final VBox contentBox;
    /**
     * Assigned in createNextTurnBox and read by propertyChange, so they stay null until the play
     * pane has been built.
     */
    private RadioButton blackButton;
    private RadioButton whiteButton;
    private CheckBox allowIllegalMoveBox;

    public BoardEditorTab(LocalGobanController ctrl) {
        controller = ctrl;
        clickHandler = controller.getClickMediator();
        setText(Resources.getString("tab.boardEditor"));
        toggleGroup = new ToggleGroup();
        contentBox = new VBox();
        modePanes = new Pane[3];

        // set content of read-only panel
        var readPane = createReadOnlyPane();
        modePanes[READ_MODE] = readPane;

        // set contents of play mode panel
        var playModePane = createPlayModePane();
        modePanes[PLAY_MODE] = playModePane;

        // set content of edit mode panel
        var editModePane = createEditModePane();
        modePanes[EDIT_MODE] = editModePane;

        // The menu must be built after all three panes, because each button handler captures
        // modePanes[i] when it is created; building it earlier would capture null panes.
        var hbox = createMenuBox();
        // The play pane is shown first, matching the play button that createMenuBox preselects.
        contentBox.getChildren().addAll(hbox, modePanes[PLAY_MODE]);
        contentBox.setPrefSize(200,200);
        setContent(contentBox);
        // Registration comes last so that blackButton and whiteButton already exist when the first
        // turn change arrives.
        clickHandler.addChangeListener(BoardEditorTab.this);
    }

    private HBox createMenuBox() {
        var menuBox = new HBox();
        menuBox.getStyleClass().add("board-editor-menu");
        // A separate toggle group keeps the mode buttons from deselecting the tool buttons in the
        // shared toggleGroup.
        var menuToggle = new ToggleGroup();
        var modeButtons = new RadioButton[3];
        for (int i = READ_MODE; i <= EDIT_MODE; i++) {
            modeButtons[i] = new RadioButton(Resources.getString(modeKeys[i]));
            modeButtons[i].setToggleGroup(menuToggle);
            var pane = modePanes[i];
            // The loop index is copied into an effectively final local so the lambda can use it.
            final int mode = i;
            modeButtons[i].setOnAction(event -> {
                // Removes whichever mode pane is showing before adding the chosen one; for
                // example, switching from play to edit removes the play pane and appends the edit
                // pane under the menu box.
                for (int j = READ_MODE; j <= EDIT_MODE; j++) {
                    var paneToRemove = modePanes[j];
                    if (contentBox.getChildrenUnmodifiable().contains(paneToRemove)) {
                        contentBox.getChildren().remove(paneToRemove);
                    }
                }
                contentBox.getChildren().add(pane);
                // Read mode makes clicks navigate; the other modes leave it for a move handler.
                clickHandler.setEnabled(mode != READ_MODE);
            });
        }
        // setSelected only marks the button; it does not run the button's action handler.
        modeButtons[PLAY_MODE].setSelected(true);
        menuBox.getChildren().addAll(modeButtons);
        return menuBox;
    }

    /**
     * Removes every mode pane currently in contentBox and leaves the menu box; the contains check
     * skips panes that are not shown.
     */
    private void removeModePanes() {
        var panes = modePanes;
        for (int i = READ_MODE; i <= EDIT_MODE; i++) {
            var paneToRemove = panes[i];
            if (contentBox.getChildrenUnmodifiable().contains(paneToRemove)) {
                contentBox.getChildren().remove(paneToRemove);
            }
        }
    }

    /**
     * Static because the read pane only holds a tip label and uses no instance state.
     */
    private static Pane createReadOnlyPane() {
        var box = new VBox();
        box.getStyleClass().add("board-editor-inner-pane");
        box.getChildren().add(new Label(Resources.getString("readOnly.tips")));
        return box;
    }

    private Pane createPlayModePane() {
        var box = new VBox();
        box.getChildren().addAll(createNextTurnBox(), createInsertModeBox());
        return box;
    }

    /**
     * Unlike the tool buttons, the pass button acts at once through the controller instead of
     * setting a click mode on the handler.
     */
    private Node createNextTurnBox() {
        var box = new HBox();
        box.getStyleClass().add("board-editor-inner-pane");
        box.getStyleClass().add("center-left");
        var label = new Label(Resources.getString("boardEditor.NextTurn"));
        box.getChildren().add(label);
        blackButton = new RadioButton(Resources.getString("black"));
        whiteButton = new RadioButton(Resources.getString("white"));
        blackButton.setToggleGroup(toggleGroup);
        whiteButton.setToggleGroup(toggleGroup);
        blackButton.setOnAction(event -> clickHandler.setBlackTurn(true));
        whiteButton.setOnAction(event -> clickHandler.setWhiteTurn(true));
        var passButton = new Button(Resources.getString("pass"));
        passButton.setOnAction(event -> controller.pass());
        box.getChildren().addAll(blackButton, whiteButton, passButton);
        return box;
    }

    /**
     * Uses its own toggle group, so the choice between adding a variation and inserting a move
     * stays selected alongside whatever tool is chosen in the shared group.
     */
    private Node createInsertModeBox() {
        var box = new VBox();
        box.getStyleClass().add("board-editor-inner-pane");

        var label = new Label(Resources.getString("boardEditor.insertMode"));
        box.getChildren().add(label);
        var group = new ToggleGroup();

        var rbAddVariation = new RadioButton(Resources.getString("boardEditor.insertMode.addVariation"));
        var rbInsertMove = new RadioButton(Resources.getString("boardEditor.insertMode.InsertMove"));
        rbAddVariation.setToggleGroup(group);
        rbInsertMove.setToggleGroup(group);
        rbAddVariation.getStyleClass().add("board-editor-howto-add-button");
        rbInsertMove.getStyleClass().add("board-editor-howto-add-button");
        rbAddVariation.setOnAction(event -> clickHandler.setAddVariation(true));
        rbInsertMove.setOnAction(event -> clickHandler.setAddVariation(false));
        // Add variation starts out selected; setSelected does not fire the action, so the handler
        // is not told here.
        rbAddVariation.setSelected(true);
        allowIllegalMoveBox = new CheckBox(Resources.getString("boardEditor.insertMode.allowIllegalMove"));
        // Passes the box's current state on every toggle, so the handler always gets the state
        // that is shown.
        allowIllegalMoveBox.setOnAction(event -> clickHandler.setAllowIllegalMove(allowIllegalMoveBox.isSelected()));
        box.getChildren().addAll(rbAddVariation, rbInsertMove, allowIllegalMoveBox);
        return box;
    }

    private Pane createEditModePane() {
        var box = new VBox();
        box.getChildren().addAll(createEditorAccordion(), createHelpTextArea());
        return box;
    }

    /**
     * The accordion lists stones, markup, label and clear in that order and opens the stones pane
     * first.
     */
    private Node createEditorAccordion() {
        var markupPane = new TitledPane(Resources.getString("boardEditor.markup"), createHandlersPane(createMarkupButtons()));
        var stonesPane = new TitledPane(Resources.getString("boardEditor.addStone"), createHandlersPane(createAddStoneButtons()));
        var labelPane = new TitledPane(Resources.getString("boardEditor.label"), createHandlersPane(createLabelButtons()));
        var clearPane = new TitledPane(Resources.getString("boardEditor.clear"), createHandlersPane(createClearButtons()));
        var accordion = new Accordion(stonesPane, markupPane, labelPane, clearPane);
        accordion.setExpandedPane(stonesPane);
        return accordion;
    }

    /**
     * A vertical FlowPane fills a column and wraps into a new column when it runs out of height.
     */
    private static Node createHandlersPane(List<Node> nodes) {
        var flowPane = new FlowPane(Orientation.VERTICAL);
        flowPane.getStyleClass().add("board-editor-handlers-pane");
        flowPane.getChildren().addAll(nodes);
        return flowPane;
    }

    /**
     * Each button calls one click handler setter with true, and all of them join the shared
     * toggleGroup, so picking one deselects any other tool or turn button.
     */
    private List<Node> createMarkupButtons() {
        var nodes = new ArrayList<Node>();
        RadioButton rb;
        rb = new RadioButton(Resources.getString("boardEditor.markup.triangle"));
        rb.setToggleGroup(toggleGroup);
        rb.setOnAction(event -> clickHandler.setTriangle(true));
        nodes.add(rb);
        rb = new RadioButton(Resources.getString("boardEditor.markup.square"));
        rb.setToggleGroup(toggleGroup);
        rb.setOnAction(event -> clickHandler.setSquare(true));
        nodes.add(rb);
        rb = new RadioButton(Resources.getString("boardEditor.markup.cross"));
        rb.setToggleGroup(toggleGroup);
        rb.setOnAction(event -> clickHandler.setMark(true));
        nodes.add(rb);
        rb = new RadioButton(Resources.getString("boardEditor.markup.circle"));
        rb.setToggleGroup(toggleGroup);
        rb.setOnAction(event -> clickHandler.setCircle(true));
        nodes.add(rb);
        rb = new RadioButton(Resources.getString("boardEditor.territory.black"));
        rb.setToggleGroup(toggleGroup);
        rb.setOnAction(event -> clickHandler.setTerritoryBlack(true));
        nodes.add(rb);
        rb = new RadioButton(Resources.getString("boardEditor.territory.white"));
        rb.setToggleGroup(toggleGroup);
        rb.setOnAction(event -> clickHandler.setTerritoryWhite(true));
        nodes.add(rb);
        rb = new RadioButton(Resources.getString("boardEditor.line"));
        rb.setToggleGroup(toggleGroup);
        rb.setOnAction(event -> clickHandler.setLine(true));
        nodes.add(rb);
        rb = new RadioButton(Resources.getString("boardEditor.arrow"));
        rb.setToggleGroup(toggleGroup);
        rb.setOnAction(event -> clickHandler.setArrow(true));
        nodes.add(rb);
        rb = new RadioButton(Resources.getString("boardEditor.greyout"));
        rb.setToggleGroup(toggleGroup);
        rb.setOnAction(event -> clickHandler.setDame(true));
        nodes.add(rb);
        return nodes;
    }

    private List<Node> createAddStoneButtons() {
        var nodes = new ArrayList<Node>();
        RadioButton rb;
        rb = new RadioButton(Resources.getString("boardEditor.addStone.black"));
        rb.setToggleGroup(toggleGroup);
        rb.setOnAction(event -> clickHandler.setAddBlack(true));
        nodes.add(rb);
        rb = new RadioButton(Resources.getString("boardEditor.addStone.white"));
        rb.setToggleGroup(toggleGroup);
        rb.setOnAction(event -> clickHandler.setAddWhite(true));
        nodes.add(rb);
        rb = new RadioButton(Resources.getString("boardEditor.addStone.empty"));
        rb.setToggleGroup(toggleGroup);
        rb.setOnAction(event -> clickHandler.setAddEmpty(true));
        nodes.add(rb);
        return nodes;
    }

    private List<Node> createLabelButtons() {
        var nodes = new ArrayList<Node>();
        RadioButton rb;
        rb = new RadioButton(Resources.getString("boardEditor.label.ABC"));
        rb.setToggleGroup(toggleGroup);
        rb.setOnAction(event -> clickHandler.setUppercaseLabel(true));
        nodes.add(rb);
        rb = new RadioButton(Resources.getString("boardEditor.label.abc"));
        rb.setToggleGroup(toggleGroup);
        rb.setOnAction(event -> clickHandler.setLowercaseLabel(true));
        nodes.add(rb);
        rb = new RadioButton(Resources.getString("boardEditor.label.aiueo"));
        rb.setToggleGroup(toggleGroup);
        rb.setOnAction(event -> clickHandler.setHiraganaLabel(true));
        nodes.add(rb);
        rb = new RadioButton(Resources.getString("boardEditor.label.iroha"));
        rb.setToggleGroup(toggleGroup);
        rb.setOnAction(event -> clickHandler.setIrohaLabel(true));
        nodes.add(rb);
        // The free text option sits in its own HBox with a text field beside its radio button.
        var textBox = new HBox();
        rb = new RadioButton(Resources.getString("boardEditor.label.free"));
        rb.setToggleGroup(toggleGroup);
        rb.setOnAction(event -> clickHandler.setFreeTextLabel(true));
        var freeText = new TextField();
        freeText.setPrefColumnCount(3);
        // The binding keeps the field disabled whenever the free text button is not selected.
        freeText.disableProperty().bind(rb.selectedProperty().not());
        // Every edit is forwarded, including the empty string when the field is cleared.
        freeText.textProperty().addListener((obs, oldText, newText) -> clickHandler.setFreeText(newText));
        textBox.setSpacing(4);
        textBox.getChildren().addAll(rb, freeText);
        nodes.add(textBox);
        return nodes;
    }

    /**
     * Clearing a point is a click tool in the shared group, while the two plain buttons act on the
     * current game at once.
     */
    private List<Node> createClearButtons() {
        var nodes = new ArrayList<Node>();
        RadioButton rb;
        rb = new RadioButton(Resources.getString("boardEditor.clear.aPoint"));
        rb.setToggleGroup(toggleGroup);
        rb.setOnAction(event -> clickHandler.setClear(true));
        nodes.add(rb);
        var button = new Button(Resources.getString("boardEditor.clear.all"));
        button.setOnAction(event -> controller.removeMarkups());
        nodes.add(button);
        button = new Button(Resources.getString("boardEditor.clear.dd"));
        // Replaces any DD property on the current node with a new PropertyDD; removing the old one
        // first keeps the node from holding two. Nothing happens when there is no current node.
        button.setOnAction(event -> {
            var sgf = controller.getSgf();
            var node = sgf.getCurrentNode();
            if (node != null) {
                // remove existing one if any
                if (node.hasPropertyOfClass(PropertyDD.class)) {
                    sgf.removePropertyFromCurrentNode("DD");
                }
                sgf.addPropertyToCurrentNode(new PropertyDD());
            }
        });
        nodes.add(button);
        return nodes;
    }

    /**
     * An empty two-row text area placed under the editor accordion.
     */
    private static Node createHelpTextArea() {
        var t = new TextArea();
        t.setPrefRowCount(2);
        return t;
    }

    /**
     * Reacts only to "blackTurn": Boolean.TRUE selects black, while false or any other value, null
     * included, selects white. Selecting a turn button also deselects any tool button in the
     * shared group. setSelected does not fire onAction, so the change is not sent back to the
     * click handler.
     */
    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        if (evt != null && "blackTurn".equals(evt.getPropertyName())) {
            if (Boolean.TRUE.equals(evt.getNewValue())) {
                blackButton.setSelected(true);
            } else {
                whiteButton.setSelected(true);
            }
        }
    }

}
