/*
 * Shows an FXML game-info editor in a dialog tied to the SGF of the given goban controller. save()
 * forwards to the FXML controller's save, and the dialog never calls it itself, so the caller
 * decides when edits are saved. If loading fails, the stack trace is printed and the controller
 * field stays null.
 */
package net.calvavio.fujigoban2.components;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;

import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.editor.LocalGobanController;
import net.calvavio.fujigoban2.fxml_controller.GameInfoEditorController;

public final class GameInfoDialog extends Dialog<ButtonType> {

	private GameInfoEditorController controller;

	public GameInfoDialog(LocalGobanController gobanCtrl) {
            try {
                URL url = Resources.getFxmlUrl("GameInfoEditor.fxml");
                FXMLLoader loader = new FXMLLoader(url, Resources.getBundle());
                Node root = loader.load();

                controller = loader.getController();
                // The editor works on the goban controller's own SGF object rather than on a
                // separate one.
                controller.setSgf(gobanCtrl.getSgf());

                setResizable(true);
                setTitle(Resources.getString("gameInfoEditor.title"));
                getDialogPane().setContent(root);
                getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
                getDialogPane().setMinSize(200, 200);
            } catch (IOException e) {
                e.printStackTrace();
            }
	}

	public final void save() {
            controller.save();
	}
}
