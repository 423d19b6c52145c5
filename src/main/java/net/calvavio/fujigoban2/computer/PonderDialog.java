/*
 * Builds the ponder settings dialog from PonderDialog.fxml with OK, Cancel and the shared
 * program-setting button from StartGameDialog, and exposes the FXML controller to subclasses and
 * the package.
 */
package net.calvavio.fujigoban2.computer;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;

import net.calvavio.fujigoban2.Goban;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.fxml_controller.PonderController;

public class PonderDialog extends Dialog<ButtonType> {
	private PonderController ponderController;

	public PonderDialog() {
		try {
			URL url = Resources.getFxmlUrl("PonderDialog.fxml");
			FXMLLoader loader = new FXMLLoader(url, Resources.getBundle());
			DialogPane pane = loader.load();
			ponderController = loader.getController();
			setTitle(Resources.getString("comp.ponder"));
			setResizable(true);
			setDialogPane(pane);
			// The program-setting type must be added here before lookupButton below can find its
			// button to resize it.
			getDialogPane().getButtonTypes()
					.addAll(ButtonType.OK, ButtonType.CANCEL, StartGameDialog.PROGRAM_SETTING);
			getDialogPane().setMinSize(200,200);
			
			// Button setting
			Button button = (Button) getDialogPane().lookupButton(StartGameDialog.PROGRAM_SETTING);
			button.setPrefSize(150,30);
		} catch (IOException e) {
			// A load failure is both printed and shown to the user, leaving the controller null.
			e.printStackTrace();
			Goban.showError(e);
		}
	}

	protected final PonderController getPonderController() {
		return ponderController;
	}
}
