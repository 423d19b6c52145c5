/*
 * Presents a resizable text editor for a comment, with OK, Cancel and a shared Clear button type.
 * getText and setText pass the text straight to and from the text area, which receives focus after
 * the dialog is shown.
 */
package net.calvavio.fujigoban2.components;

import javafx.application.Platform;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.TextArea;

import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.editor.LocalSceneFactory;

public final class CommentDialog extends Dialog<ButtonType> {

	/**
	 * Static, so callers can compare the result of showAndWait with this exact instance;
	 * ButtonData.OTHER gives it no cancel role.
	 */
	public static final ButtonType ButtonTypeClear = new ButtonType(Resources.getString("clear"), ButtonBar.ButtonData.OTHER);

	private final TextArea textArea = new TextArea();

	public CommentDialog() {
		textArea.getStylesheets().add(LocalSceneFactory.STYLE);
		textArea.getStyleClass().add("comment-editor");

		setResizable(true);
		setTitle(Resources.getString("dialog.editComment.title"));
		getDialogPane().setContent(textArea);
		getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL, ButtonTypeClear);
		getDialogPane().setMinSize(600, 300);
		// Focus is requested only after showing has finished, so the text area gets the caret
		// instead of a button.
		setOnShown(event -> Platform.runLater(textArea::requestFocus));
	}

	public final String getText() {
		return textArea.getText();
	}

	public final void setText(String value) {
		this.textArea.setText(value);
	}
}
