/*
 * Wraps the text-output view, loaded from FXML, in a resizable OK/Cancel dialog and reads its text
 * back through the view's controller. The model must reach the controller before updateTextArea
 * fills the text, which is why the calls run in this order. If loading fails, the exception is
 * only printed.
 */
package net.calvavio.fujigoban2.components;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;

import net.calvavio.board.GobanModel;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.fxml_controller.OutputTextController;

public final class OutputTextDialog extends Dialog<ButtonType> {

    private OutputTextController controller;

    public OutputTextDialog(final GobanModel model) {
        super();
        try {
            final URL url;
            final Node content;
            final FXMLLoader loader;
            url = Resources.getFxmlUrl("OutputTextDialog.fxml");
            loader = new FXMLLoader(url, Resources.getBundle());
            content = loader.load();
            this.controller = loader.getController();

            this.controller.setModel(model);

            // Create the custom dialog.
            this.setTitle(Resources.getString("output"));

            // Set the button types.
            this.getDialogPane().setContent(content);
            this.getDialogPane().getButtonTypes().addAll(
                    new ButtonType[] { ButtonType.OK, ButtonType.CANCEL });

            this.setResizable(true);
            this.getDialogPane().setMinSize(200, 200);

            this.controller.updateTextArea();

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Delegates to the view controller on each call; the dialog keeps no text of its own.
     */
    public final String getText() {
        return this.controller.getText();
    }
}
