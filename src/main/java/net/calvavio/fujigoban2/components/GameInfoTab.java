/*
 * Builds the game-info tab from FXML and gives its FXML controller the goban controller; the tab
 * keeps no reference to either. A load failure prints the stack trace and leaves the tab titled
 * but empty.
 */
package net.calvavio.fujigoban2.components;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Tab;

import net.calvavio.fujigoban2.AbstractGobanController;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.fxml_controller.GameInfoTabController;

public final class GameInfoTab extends Tab {

    public GameInfoTab(AbstractGobanController gobanCtrl) {
        setText(Resources.getString("tab.gameInfo"));
        try {
            URL url = Resources.getFxmlUrl("GameInfoTab.fxml");
            FXMLLoader loader = new FXMLLoader(url, Resources.getBundle());
            Node content = loader.load();
            
            GameInfoTabController controller = loader.getController();
            controller.setGobanController(gobanCtrl);
            
            setContent(content);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
