package net.calvavio.fujigoban2;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * Base for objects tied to one Stage. The stage may be null; lookups then return null instead of
 * throwing.
 */
public abstract class AbstractStageHolder {
	
	/** The stage to be held by this holder. */
	private final Stage stage;
	
	/**
	 * @param stage  the stage this holder holds
	 */
	public AbstractStageHolder(Stage stage) {
		this.stage = stage;
	}

	/**
	 * @return  the stage this instance holds.
	 */
	public final Stage getStage() {
		return stage;
	}
	
	/**
	 * @return  the scene contained by {@link #getStage()}. May be {@code null}.
	 */
	private Scene getScene() {
		if (stage != null)
			return stage.getScene();
		else
			return null;
	}
	
	/**
	 * <p>
	 * Finds a {@linkplain Node node} that matches the specified <em>selector</em>.
	 * </p>
	 * @param selector  the selector to find a node in this scene.
	 * @return  the found node in this scene if it exists, otherwise {@code null} will be returned.
	 */
	public final Node lookup(String selector) {
		// Returns null when there is no stage, no scene, or no matching node.
		if (getScene() != null)
			return getScene().lookup(selector);
		else
			return null;
	}

}
