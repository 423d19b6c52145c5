/*
 * Routes log messages to the goban controller and shows a blocking error dialog for severe ones. A
 * null message falls back to the throwable's message, and entries that still have no text are
 * dropped.
 */
package net.calvavio.fujigoban2;

import java.util.logging.Level;

import javafx.scene.control.Alert;

import net.calvavio.sgf.AbstractExceptionHandler;

public class ExceptionHandlerJavaFX extends AbstractExceptionHandler {
	
	private final AbstractGobanController controller;
	
	public ExceptionHandlerJavaFX(AbstractGobanController ctrl) {
		controller = ctrl;
	}
	
	@Override
	public final void log(Level level, String msg, Throwable thrown) {
		
		if (msg == null && thrown != null) {
			msg = thrown.getMessage();
		}
		
		if (msg == null || msg.isEmpty()) {
			return;
		}
		
		logToController(level, msg);
		
		// showAndWait blocks until the dialog closes and must run on the JavaFX application
		// thread.
		if (level == Level.SEVERE) {
			showErrorDialog(msg);
		}
		
	}

	private void logToController(Level level, String msg) {
		controller.log(level, msg);
	}
	
	private static void showErrorDialog(String msg) {
		Alert dialog = new Alert(Alert.AlertType.ERROR, msg);
		dialog.setResizable(true);
		dialog.getDialogPane().setMinSize(200, 200);
		dialog.showAndWait();
	}

}
