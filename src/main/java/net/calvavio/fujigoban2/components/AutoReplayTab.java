/*
 * Drives automatic replay on the goban controller, at a period in milliseconds chosen with a
 * slider. Start passes the slider value and the tab itself to startPeriodicTask and saves the
 * period to Settings. Stop, or any slider move while playing, goes through stopReplay, which ends
 * the controller's task. The controller can also call stop() through Stoppable to reset the
 * controls. The playing flag and the enabled state of the two buttons change together, in the
 * start handler and in stop().
 */
package net.calvavio.fujigoban2.components;

import java.util.Locale;

import javafx.geometry.HPos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.Settings;
import net.calvavio.fujigoban2.editor.LocalGobanController;

public final class AutoReplayTab extends Tab implements Stoppable {

	private static final Image playIcon = Resources.loadImage("ic_play_arrow_black_24dp.png");
	private static final Image pauseIcon = Resources.loadImage("ic_pause_black_24dp.png");

	private final LocalGobanController gobanCtrl;
	private TextField speedField;
	private Slider speedSlider;
	/**
	 * True from a start press until the next stop(); the slider listener checks it to know whether
	 * replay must be cancelled.
	 */
	private boolean playing;
	private Button startButton;
	private Button stopButton;

	public AutoReplayTab(LocalGobanController gobanCtrl) {
		this.gobanCtrl = gobanCtrl;

		setText(Resources.getString("tab.autoReplay"));

		HBox hbox = createSpeedRow();
		GridPane grid = createLabelGrid();
		createSpeedSlider();
		HBox buttonBar = createButtonBar();
		VBox vbox = new VBox();
		vbox.getStyleClass().add("auto-play-tab");
		vbox.getChildren().addAll(hbox, speedSlider, grid, buttonBar);
		setContent(vbox);

		// Runs last because it reads both the slider and the speed field, which exist only after
		// the builders above have run.
		updateSpeedLabel();
	}

	private HBox createSpeedRow() {
		HBox hbox = new HBox(5);
		hbox.getStyleClass().add("auto-play-textfield-hbox");

		speedField = new TextField();
		speedField.getStyleClass().add("auto-play-textfield");
		// The field is display only: the period is changed through the slider, and the field shows
		// it in seconds.
		speedField.setEditable(false);

		Label labelSpeed = new Label(Resources.getString("autoReplay.speed"));
		Label labelSecond = new Label(Resources.getString("autoReplay.second"));
		hbox.getChildren().addAll(labelSpeed, speedField, labelSecond);
		return hbox;
	}

	private void createSpeedSlider() {
		// The stored period sets where the slider starts, on a 0 to 15,000 ms range.
		int def = Settings.getAutoPlayPeriod();
		speedSlider = new Slider(0, 15_000, def);
		speedSlider.getStyleClass().add("auto-play-slider");
		speedSlider.valueProperty().addListener((observableValue, oldValue, newValue) -> {
			updateSpeedLabel();
			// A new period never applies to a running replay: replay stops, and the user must
			// press start again.
			if (playing) { // stop if running
				stopReplay();
			}
		});
	}

	private static GridPane createLabelGrid() {
		GridPane grid = new GridPane();
		// Two equal growing columns push the fast label to the left edge and the slow one to the
		// right, under the slider's 0 and 15,000 ends.
		ColumnConstraints column0 = new ColumnConstraints(0, 10, Double.MAX_VALUE);
		column0.setHgrow(Priority.ALWAYS);
		ColumnConstraints column1 = new ColumnConstraints(0, 10, Double.MAX_VALUE);
		column1.setHgrow(Priority.ALWAYS);
		grid.getColumnConstraints().addAll(column0, column1);
		Label labelFast = new Label(Resources.getString("autoReplay.fast"));
		Label labelSlow = new Label(Resources.getString("autoReplay.slow"));
		GridPane.setHalignment(labelFast, HPos.LEFT);
		GridPane.setHalignment(labelSlow, HPos.RIGHT);
		grid.add(labelFast, 0, 0);
		grid.add(labelSlow, 1, 0);
		return grid;
	}

	private HBox createButtonBar() {
		HBox buttonBar = new HBox();
		buttonBar.getStyleClass().add("auto-play-buttons-container");

		startButton = new Button(Resources.getString("autoReplay.start"), new ImageView(playIcon));
		stopButton = new Button(Resources.getString("autoReplay.stop"), new ImageView(pauseIcon));
		buttonBar.getChildren().add(startButton);
		buttonBar.getChildren().add(stopButton);
		startButton.setOnAction(e -> {
			// Passing this tab lets the controller call stop() back on it.
			gobanCtrl.startPeriodicTask(speedSlider.getValue(), this);
			playing = true;
			startButton.setDisable(true);
			stopButton.setDisable(false);
			// The period is saved as whole milliseconds: a slider value of 2750.6 is stored as
			// 2750.
			Settings.setAutoPlayPeriod((int) speedSlider.getValue());
		});
		stopButton.setOnAction(e -> stopReplay());
		stopButton.setDisable(true);
		return buttonBar;
	}

	private void startReplay() {
		gobanCtrl.startPeriodicTask(speedSlider.getValue(), this);
		playing = true;
		startButton.setDisable(true);
		stopButton.setDisable(false);
		Settings.setAutoPlayPeriod((int) speedSlider.getValue());
	}

	/**
	 * Ends the controller's task first, then uses stop() to reset the flag and the buttons.
	 */
	private void stopReplay() {
		gobanCtrl.stopPeriodicTask();
		stop();
	}

	/**
	 * Resets only this tab's state and does not call stopPeriodicTask, so it suits a caller that
	 * has already ended the task.
	 */
	@Override
	public final void stop() {
		playing = false;
		startButton.setDisable(false);
		stopButton.setDisable(true);
	}

	private void updateSpeedLabel() {
		// Only the display is raised to at least 100 ms: a slider value of 40 shows "0.1", and
		// 2345 shows "2.3", using the default locale's decimal mark.
		double val = Math.max(100, speedSlider.getValue()); // 100ms以下に設定しても0になる
		String s = String.format(Locale.getDefault(), "%.1f", val/1000);
		speedField.setText(s);
	}
}
