/*
 * Creates buttons and toggle buttons with optional text, icon, localized tooltip and, for plain
 * buttons, an action handler. Each optional part is applied only when its argument is non-null
 * and, for strings, non-empty.
 */
package net.calvavio.fujigoban2;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public final class ButtonFactory {
	
	public static Button createButton(String text, String imageFilename, String tooltip, EventHandler<ActionEvent> action) {
		Button button = new Button(text);
		if (tooltip != null && !tooltip.isEmpty()) {
			// The tooltip argument is a resource key looked up through Resources, not the
			// displayed text.
			button.setTooltip(new Tooltip(Resources.getString(tooltip)));
		}
		if (imageFilename != null && !imageFilename.isEmpty()) {
			Image image = Resources.loadImage(imageFilename);
			ImageView view = new ImageView(image);
			button.setGraphic(view);
		}
		if (action != null) {
			button.setOnAction(action);
		}
		return button;
	}
	
	/**
	 * Same as createButton but without an action; callers react through the selected state.
	 */
	public static ToggleButton createToggleButton(String text, String imageFilename, String tooltip) {
		ToggleButton button = new ToggleButton(text);
		if (tooltip != null && !tooltip.isEmpty()) {
			button.setTooltip(new Tooltip(Resources.getString(tooltip)));
		}
		if (imageFilename != null && !imageFilename.isEmpty()) {
			Image image = Resources.loadImage(imageFilename);
			ImageView view = new ImageView(image);
			button.setGraphic(view);
		}
		return button;
	}
	
}
