/*
 * Hosts the score view loaded from FXML as the single child of a bare Parent, and hands the
 * territory counter and the close callback to that view's controller. Any IOException from loading
 * is printed and leaves the pane empty.
 */
package net.calvavio.fujigoban2.components;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;

import net.calvavio.board.TerritoryCounter;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.fxml_controller.ScoreViewController;

public final class ScoreViewPane extends Parent {

	public ScoreViewPane(final TerritoryCounter counter
			, final Runnable onCloseAction) {
		super();
		try {
			final URL url = Resources.getFxmlUrl("ScoreView.fxml");
			final FXMLLoader loader = new FXMLLoader(url, Resources.getBundle());
			final Node pane = loader.load();
			this.getChildren().add(pane);
			final ScoreViewController ctrl = loader.getController();
			ctrl.setCounter(counter);
			ctrl.setOnCloseAction(onCloseAction);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
}
