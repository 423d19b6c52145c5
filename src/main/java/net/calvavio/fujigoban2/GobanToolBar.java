/*
 * A toolbar whose protected helpers let subclasses add icon buttons tied to controller actions and
 * shared view settings. Each helper appends its control to the items, so the order of calls sets
 * the button order. Open, paste, undo, redo and territory counting are disabled while the
 * controller's playing property is true; save, print, copy and capture stay enabled.
 */
package net.calvavio.fujigoban2;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Control;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToolBar;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import net.calvavio.board.BoardControls;

public class GobanToolBar extends ToolBar {

	private final AbstractGobanController controller;
	
	public GobanToolBar(AbstractGobanController ctrl) {
		this.controller = ctrl;
	}
	
	/**
	 * Not called by the constructor; subclasses apply the 5-pixel padding on every side when they
	 * want it.
	 */
	protected void applyPadding() {
	    setPadding(new Insets(5, 5, 5, 5));
	}
	
	protected final Button addButton(String imageFilename, String tooltip, EventHandler<ActionEvent> action) {
		Button button = BoardControls.createButton(null, imageFilename, tooltip, action);
		getItems().add(button);
		return button;
	}
	
	protected final ToggleButton addToggleButton(String imageFilename, String tooltip) {
		// Built inline rather than through a factory; the tooltip argument is a resource key, and
		// empty or null arguments are skipped.
		ToggleButton button = new ToggleButton();
		if (tooltip != null && !tooltip.isEmpty()) {
			button.setTooltip(new Tooltip(Resources.getString(tooltip)));
		}
		if (imageFilename != null && !imageFilename.isEmpty()) {
			Image image = Resources.loadImage(imageFilename);
			ImageView view = new ImageView(image);
			button.setGraphic(view);
		}
		getItems().add(button);
		return button;
	}
	
	protected final void bindDisable(Control control) {
		// Once bound, the disable property follows the playing flag and cannot be set directly;
		// calling setDisable on it throws.
		control.disableProperty().bind(controller.getPlaying());
	}
	
	protected final void addOpenButton() {
		Button button = addButton("ic_folder_open_black_24dp.png", "toolbar.open", e -> controller.open());
		bindDisable(button);
	}
	
	protected final void addSaveButton() {
		addButton("ic_save_black_24dp.png", "toolbar.save", e -> controller.save());
	}
	
	protected final void addPrintButton() {
		addButton("ic_print_black_24dp.png", "toolbar.print", e -> controller.openPrintWindow());
	}
	
	protected final void addCopyButton() {
		addButton("ic_content_copy_black_24dp.png", "toolbar.copy", e -> controller.copySgfToClipboard());
		
	}
	
	protected final void addPasteButton() {
		Button button = addButton("ic_content_paste_black_24dp.png", "toolbar.paste", e -> controller.pasteSgfFromClipboard());
		bindDisable(button);
	}
	
	protected final void addMoveNumberToggle() {
		ToggleButton button = addToggleButton("ic_fg_looks_one_black_24dp.png", "toolbar.moveNumber");
		// Bidirectional, so the button and the shared setting change together; selecting it
		// triggers the ViewSettings listener, which resets maxShowMoves to 0.
		button.selectedProperty().bindBidirectional(ViewSettings.getInstance().moveNumberShowingProperty());
	}
	
	protected final void addCountTerritoryToggle() {
		ToggleButton button = addToggleButton("ic_fg_count_territory2_black_24dp.png", "toolbar.countTerritory");
		// The selection mirrors the controller's count mode both ways, while setCounting is called
		// only from the action handler, which fires on user clicks and not on changes that arrive
		// through the binding.
		button.selectedProperty().bindBidirectional(controller.getCountMode());
		button.setOnAction(e -> controller.setCounting(button.isSelected()));
		bindDisable(button);
	}
	
	protected final void addCaptureButton() {
		addButton("ic_photo_camera_black_24dp.png", "toolbar.capture", e -> controller.openOutputWindow());
	}
	
	protected final void addUndoButton() {
		Button button = addButton("ic_undo_black_24dp.png", "toolbar.undo", e -> controller.undo());
		bindDisable(button);
	}
	
	protected final void addRedoButton() {
		Button button = addButton("ic_redo_black_24dp.png", "toolbar.redo", e -> controller.redo());
		bindDisable(button);
	}
	
	protected AbstractGobanController getController() {
		return controller;
	}
}
