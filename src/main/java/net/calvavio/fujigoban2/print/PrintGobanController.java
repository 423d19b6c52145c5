/*
 * Configures a local goban controller for printing. It builds its panel from a PrintView and gives
 * coordinates a white background with gray text. It also stores the move-number strategy that
 * PrintView hands it while creating drawers.
 */
package net.calvavio.fujigoban2.print;

import javafx.scene.paint.Color;
import javafx.stage.Stage;

import net.calvavio.fujigoban2.GobanDrawerSet;
import net.calvavio.fujigoban2.editor.LocalGobanController;
import net.calvavio.fujigoban2.editor.LocalSceneFactory;
import net.calvavio.movenumber.MoveNumberStrategy;

public final class PrintGobanController extends LocalGobanController {
	private MoveNumberStrategy moveNumberStrategy;
	
	public PrintGobanController(Stage stage) {
		super(stage);
	}
	
	@Override
	protected final LocalSceneFactory newLocalFactory() {
		return new PrintView(this);
	}

	
	@Override
	public final String getCoordinatesBackgroundHex() {
		return "#ffffff;";
	}
	@Override
	public final Color getCoordinatesColor() {
		return Color.GRAY;
	}
	
	public final MoveNumberStrategy getMoveNumberStrategy() {
		return moveNumberStrategy;
	}
	public final void setMoveNumberStrategy(MoveNumberStrategy s) {
		moveNumberStrategy = s;
	}
	/**
	 * Both this method and newLocalFactory return a new PrintView on every call.
	 */
	@Override
	protected final GobanDrawerSet createPanel() {
		return newLocalFactory();
	}
}
