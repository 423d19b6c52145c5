/*
 * Keeps one shared set of observable view options that windows bind to, and copies them to and
 * from Settings on request. All options default to on with a move-number maximum of 10 until
 * loadSettings runs.
 */
package net.calvavio.fujigoban2;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;

/**
 * ViewSettings class hold view related settings such as show/hide of toolbar, move numbers
 *
 */
public final class ViewSettings {
	
	public static final int DEFAULT_MAX_SHOW_MOVES = 10;
	private static final ViewSettings INSTANCE = new ViewSettings();
	
	public static ViewSettings getInstance() {
		return INSTANCE;
	}
	
	private final BooleanProperty toolbarShowing;
	private final BooleanProperty moveNumberShowing;
	private final BooleanProperty variationShowing;
	private final BooleanProperty soundPlaying;
	private final IntegerProperty maxShowMoves;
	
	/**
	 * The listeners are attached after both properties get their initial values, so a new instance
	 * starts with moveNumberShowing true and maxShowMoves 10 without either listener firing.
	 */
	private ViewSettings() {
		
		toolbarShowing = new SimpleBooleanProperty(this, "toolbarShowing", true);
		moveNumberShowing = new SimpleBooleanProperty(this, "moveNumberShowing", true);
		variationShowing = new SimpleBooleanProperty(this, "variationShowing", true);
		soundPlaying = new SimpleBooleanProperty(this, "soundPlaying", true);
		maxShowMoves = new SimpleIntegerProperty(this, "maxShowMoves", DEFAULT_MAX_SHOW_MOVES);
		
		// a positive maximum turns off moveNumberShowing, and turning it on resets the maximum to 0
		maxShowMoves.addListener((observable, oldValue, newValue) -> {
			if (newValue.intValue() > 0) {
				moveNumberShowing.set(false);
			}
		}); 
		moveNumberShowing.addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				maxShowMoves.set(0);
			}
		}); 
	}
	
	/**
	 * Listeners fire only on an actual change. maxShowMoves is loaded last, so a stored positive
	 * value that differs from the current one switches move numbers off even when MoveNumber was
	 * stored as true; a stored MoveNumber that turns the flag on first resets the maximum to 0.
	 */
	public final void loadSettings() {
		toolbarShowing.set(Settings.getBoolean("Toolbar", true));
		moveNumberShowing.set(Settings.getBoolean("MoveNumber", true));
		variationShowing.set(Settings.getBoolean("Variation", true));
		soundPlaying.set(Settings.getBoolean("Sound", true));
		maxShowMoves.set(Settings.getInt("MaxShowMoves", DEFAULT_MAX_SHOW_MOVES));
	}

	/**
	 * Uses the same keys as loadSettings, so a later load reads these values back, subject to the
	 * listener interplay when they are applied.
	 */
	public final void saveSettings() {
		Settings.putBoolean("Toolbar", toolbarShowing.get());
		Settings.putBoolean("MoveNumber", moveNumberShowing.get());
		Settings.putBoolean("Variation", variationShowing.get());
		Settings.putBoolean("Sound", soundPlaying.get());
		Settings.putInt("MaxShowMoves", maxShowMoves.get());
	}

	public final BooleanProperty toolbarShowingProperty() {
		return toolbarShowing;
	}

	public final boolean isMoveNumberShowing() {
		return moveNumberShowing.get();
	}

	public final BooleanProperty moveNumberShowingProperty() {
		return moveNumberShowing;
	}

	public final IntegerProperty maxShowMovesProperty() {
		return maxShowMoves;
	}

	public final BooleanProperty variationShowingProperty() {
		return variationShowing;
	}
	
	public final BooleanProperty soundPlayingProperty() {
		return soundPlaying;
	}

}
