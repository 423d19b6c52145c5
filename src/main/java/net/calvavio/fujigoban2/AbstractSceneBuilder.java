/*
 * Builds a window's scene as a border layout with a menu bar and optional toolbar on top, an empty
 * status bar at the bottom and subclass-supplied content in the center. Subclasses supply the menu
 * bar, toolbar and center through three abstract hooks that getScene calls while assembling the
 * root. The root's preferred size is read from saved settings and written back when the stage is
 * asked to close, so the window reopens at its last size. Stylesheets can only be added once
 * getScene has created the scene.
 */
package net.calvavio.fujigoban2;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.MenuBar;
import javafx.scene.control.ToolBar;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public abstract class AbstractSceneBuilder implements WindowContent {

	/**
	 * Fallback preferred size in pixels when nothing has been saved under SceneWidth and
	 * SceneHeight.
	 */
	private static final double DEFAULT_WIDTH = 1024;
	private static final double DEFAULT_HEIGHT = 768;
	
	private final Stage stage;
	/**
	 * Null until getScene runs; addStylesheet ignores calls made before then.
	 */
	private Scene scene;

	public AbstractSceneBuilder(Stage stage) {
		this.stage = stage;
	}

	@Override
	public final Image getIcon() {
		return Resources.loadImage("icon.png");
	}

	@Override
	public Scene getScene() {
		// Each call builds a fresh root and scene and registers one more close-request filter on
		// the stage.
		BorderPane root = new BorderPane();
		
		Node menuToolBar = createMenuToolBar();
		root.setTop(menuToolBar);
		Node statusBar = createStatusBar();
		root.setBottom(statusBar);
		Node center = createCenter();
		root.setCenter(center);
		// Set before the Scene is built, since a Scene created without explicit dimensions takes
		// its size from the root's preferred size.
		applyDefaultSize(root);
		scene = new Scene(root);
		// Runs after the scene field is assigned, because addStylesheet does nothing while scene
		// is null.
		applyStyles();
		
		// Saves the actual root size for applyDefaultSize; a window resized to 1200 by 800 reopens
		// with a preferred size of 1200 by 800.
		stage.addEventFilter(WindowEvent.WINDOW_CLOSE_REQUEST, (e) -> {
			Settings.putDouble("SceneWidth", root.getWidth());
			Settings.putDouble("SceneHeight", root.getHeight());
        });
		
		return scene;
	}

	protected void applyStyles() {
		addStylesheet(STYLES);
	}
	
	/**
	 * Skips a null URL, a scene not yet built and a URL already present, so repeated calls add
	 * each stylesheet at most once.
	 */
	protected final void addStylesheet(String styleUrl) {
		if (styleUrl != null && scene != null && !scene.getStylesheets().contains(styleUrl))
			scene.getStylesheets().add(styleUrl);			
	}
	
	private static void applyDefaultSize(Pane pane) {
		double width = Settings.getDouble("SceneWidth", DEFAULT_WIDTH); 
		double height = Settings.getDouble("SceneHeight", DEFAULT_HEIGHT);
		pane.setPrefSize(width , height);
	}
	
	/**
	 * The toolbar is created even when hidden so the listener can insert it later; the menu bar is
	 * added first, so a shown toolbar sits below it.
	 */
	private Node createMenuToolBar() {
		VBox menuToolBar = new VBox();
		menuToolBar.setId("menuToolBar");
		Node toolBar = createToolBar();
		toolBar.setId("toolBar");
		Node menuBar = createMenuBar();
		menuBar.setId("menuBar");
		menuToolBar.getChildren().add(menuBar);
		if (ViewSettings.getInstance().toolbarShowingProperty().get()) {
			menuToolBar.getChildren().add(toolBar);
		}
		// Keeps the toolbar in step with the shared view setting while the window is open.
		ViewSettings.getInstance().toolbarShowingProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				menuToolBar.getChildren().add(toolBar);
			} else {
				menuToolBar.getChildren().remove(toolBar);
			}
		});
		
		return menuToolBar;
	}
	
	private static Node createStatusBar() {
		HBox statusBar = new HBox();
		statusBar.setId("statusBar");
		return statusBar;
	}
	
	protected final Stage getStage() {
		return stage;
	}
	
	protected abstract MenuBar createMenuBar();
	protected abstract ToolBar createToolBar();
	protected abstract Parent createCenter();

}
