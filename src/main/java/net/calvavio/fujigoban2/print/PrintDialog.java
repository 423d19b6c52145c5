/*
 * Loads the print dialog's FXML layout and links its controller to a separate goban controller
 * that holds a copy of the source game. The game is copied by writing the source SGF to a string
 * and parsing that string into the new controller's SGF. The source's cursor path is then applied,
 * so the print board shows the same position. Closing the stage stops the print controller.
 */
package net.calvavio.fujigoban2.print;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.stage.Stage;

import net.calvavio.fujigoban2.AbstractGobanController;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.fxml_controller.PrintController;
import net.calvavio.sgf.Sgf;

public class PrintDialog {

	private Parent root;
	private PrintController controller;
	/**
	 * The values 1 and 2 use separate bits, so a variation choice and a markup choice fit together
	 * in one int.
	 */
	public static final int CHILDREN = 0;
	public static final int SIBLINGS = 1;
	public static final int DO_BOARD_MARKUP = 0;
	public static final int NO_BOARD_MARKUP = 2;

	public PrintDialog(Stage stage, AbstractGobanController ctrl) {
		super();
		try {
			URL fxml = Resources.getFxmlUrl("PrintDialog.fxml");
			FXMLLoader loader = new FXMLLoader(fxml, Resources.getBundle());
			root = loader.load();
			controller = loader.getController();
			
			PrintGobanController ctrlLocal = new PrintGobanController(stage);
			Sgf src = ctrl.getSgf();
			ctrlLocal.setUp();
			// copy loaded sgf to new goban controller to display on print canvas
			Sgf copy = ctrlLocal.getSgf();
			copy.parseString(src.toString());
			controller.setGobanController(ctrlLocal);
			
			// copy the cursor path of the source
			ctrlLocal.getSgf().setCursorPath(src.getCursorPath());

			controller.updateGameInfo(ctrlLocal);
			
			stage.setOnCloseRequest((event) -> {
				controller.onStop();
			});

		} catch (IOException ex) {
			// If loading fails, the error is only printed, and root stays null for getRoot.
			ex.printStackTrace();
		}

	}

	public final Parent getRoot() {
		return root;
	}

	private PrintDialog() {}
}
