/*
 * Launches the application: starts a background update check when its scheduled time has passed,
 * shows the start screen at the last saved window size, and hooks focus and close events. Closing
 * the window saves its size and shuts down all engines. openUrl opens a URI through the host
 * services that start stores in UrlOpenService.
 */
package net.calvavio.fujigoban2;

import javafx.application.Application;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import net.calvavio.fujigoban2.computer.EngineManager;

public class Main extends Application {
	
	@Override
	public void start(Stage stage) {

		// update check
		UpdateChecker uc = new UpdateChecker();
		// run only if the time of the next check has passed
		long nextUpdate = Settings.getNextUpdate(0);
		// The default of 0 makes a run with no stored time always check.
		if (nextUpdate < System.currentTimeMillis()) {
			uc.new CheckThread().start();
		}
		
		StartScreen startScreen = new StartScreen();
		// Must be set before any openUrl call; until then the document request is skipped.
		UrlOpenService.hostServices = getHostServices();
		
		Scene scene = startScreen.getScene();
		Parent parent = scene.getRoot();
		// The saved size applies only when the root is a Pane; otherwise the scene keeps its own
		// size.
		if (parent instanceof Pane) {
			Pane pane = (Pane) parent;
			double width = Settings.getDouble("MainWindowWidth", 1024);
			double height = Settings.getDouble("MainWindowHeight", 700);
			pane.setPrefWidth(width);
			pane.setPrefHeight(height);
		}
		
		stage.setTitle(startScreen.getTitle());
		stage.setScene(scene);
		stage.getIcons().add(Resources.loadImage("icon.png"));
		stage.show();
		
		// Notifies the start screen's menu controller each time the window gains focus, not when
		// it loses it.
		stage.focusedProperty().addListener( (observable, oldValue, newValue) -> {
			if (newValue) {
				startScreen.getMenuController().onFocus();
			}
		});
		
		stage.addEventFilter(WindowEvent.WINDOW_CLOSE_REQUEST, (e) -> {
            Pane pane = (Pane) scene.getRoot();
			Settings.putDouble("MainWindowWidth", pane.getWidth());
			Settings.putDouble("MainWindowHeight", pane.getHeight());
			EngineManager.getInstance().shutdownAll();
        });
		
	}
	
	public static void openUrl(String uri) {
		UrlOpenService urlOpenService = new UrlOpenService(uri);
		// Service.start must be called on the JavaFX application thread; the document is shown
		// from a background task.
		urlOpenService.start();
	}

	public static void main(String[] args) {
		launch(args);
	}

}
