/*
 * Dialog for starting a new board, built from NewBoard.fxml with the resource bundle and given OK
 * and Cancel buttons; callers read the entered values through the FXML controller that
 * getController returns.
 */
package net.calvavio.fujigoban2.editor;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;

import net.calvavio.fujigoban2.Goban;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.fxml_controller.NewBoardController;

public final class NewBoardDialog extends Dialog<ButtonType> {

	private NewBoardController controller;

	public NewBoardDialog() {
		try {
			URL location = Resources.getFxmlUrl("NewBoard.fxml");
			FXMLLoader fxmlLoader = new FXMLLoader(location, Resources.getBundle());
			DialogPane pane = (DialogPane)fxmlLoader.load();
			controller = (NewBoardController)fxmlLoader.getController();
			this.setTitle(Resources.getString("dialog.newBoard.title"));
			this.setDialogPane(pane);
			getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
			setResizable(true);
			getDialogPane().setMinSize(200, 200);
		} catch (IOException e) {
			e.printStackTrace();
			Goban.showError(e);
		}
	}

    public final NewBoardController getController() {
        return controller;
    }

}
