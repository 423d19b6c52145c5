/*
 * Builds the editor window's tool bar on top of GobanToolBar, adding file, edit, view and analysis
 * buttons in a fixed order. The variation toggle is tied two-way to the shared ViewSettings
 * instance, and the computer-board button opens a new computer window holding a copy of the
 * current game at the current node.
 */
package net.calvavio.fujigoban2.editor;

import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;
import javafx.stage.Stage;

import net.calvavio.fujigoban2.AbstractGobanController;
import net.calvavio.fujigoban2.GobanToolBar;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.ViewSettings;
import net.calvavio.fujigoban2.computer.ComputerGobanController;
import net.calvavio.fujigoban2.computer.ComputerGobanSceneFactory;
import net.calvavio.sgf.SgfTreePath;

public class LocalToolBar extends GobanToolBar {

    public LocalToolBar(LocalGobanController ctrl) {
        super(ctrl);
        // The buttons are added from this call, after the superclass constructor has finished.
        applyPadding();
    }

    @Override
    protected final void applyPadding() {
        // The superclass padding is applied first, then the buttons are added in the order of
        // these calls.
        super.applyPadding();
        addNewBoardButton();
        addOpenButton();
        addSaveButton();
        addPrintButton();
        addCopyButton();
        addPasteButton();
        addUndoButton();
        addRedoButton();
        addMoveNumberToggle();
        addVariationToggle();
        addCountTerritoryToggle();
        addCaptureButton();
        addComputerBoardButton();
    }

    protected void addNewBoardButton() {
        Button button = addButton("ic_add_black_24dp.png", "toolbar.newBoard",
                evt -> this.getLocalController().newBoard(true));
        // bindDisable ties the button's disabled state to the controller through the superclass.
        bindDisable(button);
    }

    private void addVariationToggle() {
        ToggleButton button =
                addToggleButton(
                        "ic_call_split_black_24dp.png",
                        "toolbar.variation");
        // The bidirectional binding means that pressing the toggle and changing the setting
        // elsewhere update each other.
        button.selectedProperty().bindBidirectional(ViewSettings.getInstance().variationShowingProperty());
    }

    protected void addComputerBoardButton() {
        addButton(
                "ic_computer_black_24dp.png",
                "toolbar.text.compBoard", e -> {
                    LocalGobanController b1 = this.getLocalController();
                    Stage stage = new Stage();

                    ComputerGobanController ctl = new ComputerGobanController(stage);
                    ComputerGobanSceneFactory fac = ctl.getComputerSceneFactory();
                    stage.setTitle(fac.getTitle());
                    stage.setScene(fac.getScene());
                    stage.getIcons().add(Resources.loadImage("icon.png"));
                    stage.show();
                    stage.setX(stage.getX() + 20);
                    stage.setY(stage.getY() + 20);
                    fac.getComputerController().setUp();
                    ComputerGobanController pc = fac.getComputerController();
                    // Serializing to text and re-parsing gives the new window a separate copy of
                    // the game; the cursor path is copied afterwards so the same node is shown.
                    pc.getSgf().parseString(b1.getSgf().toString());
                    SgfTreePath path = b1.getSgf().getCursorPath();
                    pc.getSgf().setCursorPath(path);
                });
    }

    @Override
    protected AbstractGobanController getController() {
        return getLocalController();
    }

    protected LocalGobanController getLocalController() {
        return (LocalGobanController) super.getController();
    }

}
