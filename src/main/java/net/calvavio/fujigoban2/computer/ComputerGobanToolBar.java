/*
 * Adapts the local editor toolbar for computer games. The new-board button is replaced by one that
 * opens an editor copy window through the computer controller, and the controller getters return
 * the parent's controller cast to ComputerGobanController.
 */
package net.calvavio.fujigoban2.computer;

import net.calvavio.fujigoban2.AbstractGobanController;
import net.calvavio.fujigoban2.editor.LocalGobanController;
import net.calvavio.fujigoban2.editor.LocalToolBar;

public class ComputerGobanToolBar extends LocalToolBar {

    public ComputerGobanToolBar(ComputerGobanController ctrl) {
        super(ctrl);
    }

    @Override
    protected final void addNewBoardButton() {
        // 編集盤のウインドウを開く
        addButton("ic_edit_black_24dp.png", "toolbar.text.editorBoard", e -> {
            // Opens the copy window instead of a new board.
            getComputerController().openCopyWindow();
        });
    }

    private ComputerGobanController getComputerController() {
        return (ComputerGobanController) super.getLocalController();
    }

    @Override
    protected final LocalGobanController getLocalController() {
        return getComputerController();
    }

    @Override
    protected final AbstractGobanController getController() {
        return getComputerController();
    }

}
