/*
 * Wraps an FXML-loaded board view in a stack pane and hands the goban controller to the FXML
 * controller, which getController exposes. If loading fails, the stack trace is printed, the pane
 * stays empty and getController returns null.
 */
package net.calvavio.fujigoban2.components;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;

import net.calvavio.fujigoban2.AbstractGobanController;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.fxml_controller.CoordinatesGobanPaneController;

public class CoordinatesGobanPane extends StackPane {

    private CoordinatesGobanPaneController controller;

    public CoordinatesGobanPane(AbstractGobanController gobanController) {
        setId("coordinatesGobanPane");
        try {
            URL url = Resources.getFxmlUrl("CoordinatesGobanPane.fxml");
            FXMLLoader loader = new FXMLLoader(url, Resources.getBundle());
            Node root = loader.load();

            controller = loader.getController();
            // The FXML controller gets the goban controller right after loading and before the
            // root is added to the pane.
            controller.setGobanCtrl(gobanController);

            getChildren().add(root);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final CoordinatesGobanPaneController getController() {
        return controller;
    }
}
