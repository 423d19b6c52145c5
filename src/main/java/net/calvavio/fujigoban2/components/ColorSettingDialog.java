/*
 * Builds the color settings dialog from FXML and gives its controller a separate preview board.
 * The preview controller gets its own Stage, is set up, and is loaded with a small 19×19 game
 * holding one black and one white stone, so the colors can be seen. It is shut down when the
 * dialog closes. If the FXML fails to load, the stack trace is printed and the dialog has no
 * content or buttons.
 */
package net.calvavio.fujigoban2.components;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.stage.Stage;

import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.editor.LocalGobanController;
import net.calvavio.fujigoban2.fxml_controller.ColorSettingController;

public final class ColorSettingDialog extends Dialog<ButtonType> {

    public ColorSettingDialog() {
        try {
            URL url = Resources.getFxmlUrl("ColorSettingDialog.fxml");
            FXMLLoader loader = new FXMLLoader(url, Resources.getBundle());
            Node root = loader.load();

            ColorSettingController controller = loader.getController();

            // preview board shown inside the dialog
            LocalGobanController previewGobanCtrl = new LocalGobanController(new Stage());
            // The FXML controller receives the preview before setUp and parseString run on it.
            controller.setGobanController(previewGobanCtrl);
            previewGobanCtrl.setUp();
            previewGobanCtrl.getSgf().parseString("(;FF[4]GM[1]SZ[19]AB[dc]AW[de])");

            setTitle(Resources.getString("dialog.color.setting"));
            getDialogPane().setContent(root);
            getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
            setResizable(true);
            getDialogPane().setMinSize(200, 200);

            // Releases the preview board's controller once the dialog is closing.
            setOnCloseRequest(event -> previewGobanCtrl.shutdown());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
