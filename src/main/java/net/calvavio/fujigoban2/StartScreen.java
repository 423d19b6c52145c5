/*
 * Builds the main menu window content: a title from two resource strings, a scene loaded from an
 * FXML file with the resource bundle and two stylesheets, and the icon image.
 */
package net.calvavio.fujigoban2;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;

import net.calvavio.fujigoban2.fxml_controller.MainMenuController;

public final class StartScreen implements WindowContent {

    public static final String STYLE = Resources.getStylesheetUrl("main.css");

    private MainMenuController menuController;

    @Override
    public final String getTitle() {
        return Resources.getString("fujiGoban") + " "
                + Resources.getString("mainMenu");
    }

    @Override
    public final Scene getScene() {
        URL mainMenuUrl = Resources.getFxmlUrl("MainMenu.fxml");
        try {
            FXMLLoader fxmlLoader = new FXMLLoader(mainMenuUrl, Resources.getBundle());
            Parent root = fxmlLoader.load();
            // The menu controller is only set once getScene has run, and before that
            // getMenuController returns null.
            menuController = fxmlLoader.getController();
            Scene scene = new Scene(root);
            scene.getStylesheets().add(STYLES);
            // STYLE is added after STYLES, so its rules win over equally specific rules there.
            scene.getStylesheets().add(STYLE);
            return scene;
        } catch (IOException e) {
            // A load failure prints the stack trace, and the method then returns null.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final Image getIcon() {
        return Resources.loadImage("icon.png");
    }

    public final MainMenuController getMenuController() {
        return menuController;
    }

}
