/*
 * Declares what a window supplies (title, scene and icon) and resolves the shared "components.css"
 * stylesheet URL once, as an empty string if it is not found.
 */
package net.calvavio.fujigoban2;

import javafx.scene.Scene;
import javafx.scene.image.Image;

public interface WindowContent {
    String STYLES = Resources.getStylesheetUrl("components.css");
    String getTitle();
    Scene getScene();
    Image getIcon();
}
