/*
 * Builds the new-game dialog from StartGame.fxml with the resource bundle, keeps its controller,
 * and adds OK, Cancel and a program-setting button. PROGRAM_SETTING is static so ReviewDialog can
 * add and look up the same button type. If loading throws IOException, an error is shown, the
 * dialog is left unconfigured and getController returns null.
 */
package net.calvavio.fujigoban2.computer;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;

import net.calvavio.fujigoban2.fxml_controller.StartGameController;
import net.calvavio.fujigoban2.Goban;
import net.calvavio.fujigoban2.Resources;

public class StartGameDialog extends Dialog<ButtonType> {
    /**
     * ButtonData.OTHER gives the button neither an OK nor a cancel role; its label is read from
     * the bundle when the class is initialised.
     */
    public final static ButtonType PROGRAM_SETTING = new ButtonType(Resources.getString("comp.newgame.setting"), ButtonBar.ButtonData.OTHER);
    private StartGameController controller;

    public StartGameDialog() {
        try {
            URL resource = Resources.getFxmlUrl("StartGame.fxml");
            FXMLLoader loader = new FXMLLoader(resource, Resources.getBundle());
            DialogPane root = loader.load();
            controller = loader.getController();

            this.setTitle(Resources.getString("comp.newgame"));
            this.setResizable(true);
            this.setDialogPane(root);
            this.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL, PROGRAM_SETTING);
            this.getDialogPane().setMinSize(200, 200);
            Button settingButton = (Button)this.getDialogPane().lookupButton(PROGRAM_SETTING);
            settingButton.setPrefSize(150, 30);
        } catch (IOException e) {
            e.printStackTrace();
            Goban.showError(e);
        }
    }

    public final StartGameController getController() { return controller; }
}
