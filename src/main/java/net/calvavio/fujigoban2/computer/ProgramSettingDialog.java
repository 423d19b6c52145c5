/*
 * Builds the program setting dialog from ProgramSetting.fxml and links the controller back to this
 * dialog. It adds OK and Cancel buttons and the computer-goban stylesheet to the loaded pane.
 */
package net.calvavio.fujigoban2.computer;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;

import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.fxml_controller.ProgramSettingController;

public class ProgramSettingDialog extends Dialog<ButtonType> {
	private ProgramSettingController settingController;

	public ProgramSettingDialog() {
		try {
			URL url = Resources.getFxmlUrl("ProgramSetting.fxml");
			FXMLLoader loader = new FXMLLoader(url, Resources.getBundle());
			DialogPane dialogPane = loader.load();
			settingController = loader.getController();

			setTitle(Resources.getString("comp.program.setting"));

			settingController.setDialog(this);

			setDialogPane(dialogPane);
			getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
			// The style is added to the loaded pane, after setDialogPane has replaced the default
			// one.
			getDialogPane().getStylesheets().add(ComputerGobanSceneFactory.STYLE);
			setResizable(true);
			getDialogPane().setMinSize(200, 200);
		} catch (IOException e) {
			// If loading fails only the stack trace is printed and getSettingController returns
			// null.
			e.printStackTrace();
		}
	}

	public final ProgramSettingController getSettingController() {
		return settingController;
	}
}
