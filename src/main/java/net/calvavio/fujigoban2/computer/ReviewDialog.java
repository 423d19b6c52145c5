/*
 * Builds the review dialog from Review.fxml with the application's resource bundle and keeps the
 * FXML controller for getController. The loaded root must be a DialogPane; OK, Cancel and the
 * program-setting button type shared with StartGameDialog are added to it. If loading throws
 * IOException, only the stack trace is printed, nothing else is set up and getController returns
 * null.
 */
package net.calvavio.fujigoban2.computer;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;

import net.calvavio.fujigoban2.fxml_controller.ReviewController;
import net.calvavio.fujigoban2.Resources;

public class ReviewDialog extends Dialog<ButtonType> {
    private ReviewController controller;

    public ReviewDialog() {
        try {
            URL resource = Resources.getFxmlUrl("Review.fxml");
            FXMLLoader loader = new FXMLLoader(resource, Resources.getBundle());
            DialogPane root = loader.load();
            controller = loader.getController();

            this.setTitle(Resources.getString("comp.review"));
            this.setResizable(true);
            this.setDialogPane(root);
            this.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL,
                StartGameDialog.PROGRAM_SETTING);
            Button settingButton = (Button)this.getDialogPane().lookupButton(StartGameDialog.PROGRAM_SETTING);
            settingButton.setPrefSize(150, 30);
            this.getDialogPane().setMinSize(200, 200);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final ReviewController getController() { return controller; }
}
