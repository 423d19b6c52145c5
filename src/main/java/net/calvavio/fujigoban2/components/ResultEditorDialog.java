/*
 * Shows the game-result editor view, loaded from FXML, as a resizable OK/Cancel dialog prefilled
 * with the given result string. getGameResult asks the view controller each time it is called, and
 * the dialog itself keeps no copy of the result.
 */
package net.calvavio.fujigoban2.components;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;

import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.fxml_controller.ResultEditorController;

public final class ResultEditorDialog extends Dialog<ButtonType> {

    private ResultEditorController controller;

    public ResultEditorDialog(final String result) {
        super();
        try {
            final URL url;
            final FXMLLoader loader;
            final Node content;
            url = Resources.getFxmlUrl("ResultEditor.fxml");
            loader = new FXMLLoader(url, Resources.getBundle());
            content = loader.load();
            this.controller = loader.getController();

            // The prefill happens before the dialog can be shown, so the editor opens with the
            // result passed in.
            this.controller.setResult(result);
            this.setResizable(true);

            // Create the custom dialog.
            this.setTitle(Resources.getString("resultEditor.title"));

            // Set the button types.
            this.getDialogPane().setContent(content);
            this.getDialogPane().getButtonTypes().addAll(
                    new ButtonType[] { ButtonType.OK, ButtonType.CANCEL });

            this.getDialogPane().setMinSize(200, 200);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final String getGameResult() {
        return this.controller.getGameResult();
    }
}
