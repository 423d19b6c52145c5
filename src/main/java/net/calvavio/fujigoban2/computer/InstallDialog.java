/*
 * Builds the engine install dialog from Install.fxml with the localized bundle. It hands the given
 * engine to the FXML controller and offers Install and Cancel buttons.
 */
package net.calvavio.fujigoban2.computer;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;

import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.fxml_controller.InstallController;

public class InstallDialog extends Dialog<ButtonType> {
	/**
	 * Shared button type, so callers can compare the dialog result against it.
	 */
	public static final ButtonType INSTALL_BUTTON =
			new ButtonType(Resources.getString("comp.program.install"), ButtonBar.ButtonData.OK_DONE);
	private InstallController installController;

	public InstallDialog(AutoSetting.Engine engine) {
		try {
			URL url = Resources.getFxmlUrl("Install.fxml");
			FXMLLoader loader = new FXMLLoader(url, Resources.getBundle());

			setTitle(Resources.getString("comp.program.install"));

			DialogPane pane = loader.load();
			installController = loader.getController();
			installController.setEngine(engine);
			setDialogPane(pane);

			getDialogPane().getButtonTypes().addAll(INSTALL_BUTTON, ButtonType.CANCEL);
			setResizable(true);
			getDialogPane().setMinSize(200, 200);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final InstallController getInstallController() {
		return installController;
	}
}
