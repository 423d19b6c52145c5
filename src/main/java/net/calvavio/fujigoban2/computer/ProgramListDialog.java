/*
 * Builds the program list dialog from ProgramList.fxml with the localized bundle and OK and Cancel
 * buttons, and exposes its FXML controller. If loading fails the stack trace is printed and the
 * controller stays null.
 */
package net.calvavio.fujigoban2.computer;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;

import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.fxml_controller.ProgramListController;

public class ProgramListDialog extends Dialog<ButtonType> {
	private ProgramListController listController;

	public ProgramListDialog() {
		try {
			URL url = Resources.getFxmlUrl("ProgramList.fxml");
			FXMLLoader loader = new FXMLLoader(url, Resources.getBundle());
			DialogPane dialogPane = loader.load();
			listController = loader.getController();

			setTitle(Resources.getString("comp.program.setting"));

			setResizable(true);
			setDialogPane(dialogPane);
			// Button types are added after setDialogPane so they land on the loaded pane rather
			// than the default one.
			getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
			getDialogPane().setMinSize(200, 200);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final ProgramListController getListController() {
		return listController;
	}
}
