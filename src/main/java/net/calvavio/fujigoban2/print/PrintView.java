/*
 * Scene factory for the print goban. It supplies the print-specific drawers, adds the print
 * stylesheet on top of the inherited styles, and returns an empty menu bar, toolbar, title and
 * scene. createDrawers builds one drawer of each kind and registers the stone, markup and
 * move-number drawers as model listeners. It returns the drawers in the order grid, stones,
 * markup, move numbers, variation marks. Every controller accessor casts the stored local
 * controller to PrintGobanController.
 */
package net.calvavio.fujigoban2.print;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Scene;
import javafx.scene.control.MenuBar;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.VBox;

import net.calvavio.fujigoban2.AbstractGobanController;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.drawer.CanvasDrawer;
import net.calvavio.fujigoban2.drawer.GridDrawer;
import net.calvavio.fujigoban2.drawer.MarkupDrawer;
import net.calvavio.fujigoban2.drawer.MoveNumberDrawer;
import net.calvavio.fujigoban2.drawer.StoneDrawer;
import net.calvavio.fujigoban2.drawer.VariationMarkDrawer;
import net.calvavio.fujigoban2.editor.LocalGobanController;
import net.calvavio.fujigoban2.editor.LocalSceneFactory;

public final class PrintView extends LocalSceneFactory {

	public static final String STYLE = Resources.getStylesheetUrl("print.css");

	public PrintView(PrintGobanController controller) {
		super(controller);
	}

	@Override
	protected final void applyStyles() {
		super.applyStyles();
		// super.applyStyles runs first, so the print stylesheet is added after the inherited ones.
		addStylesheet(STYLE);
	}

	private PrintGobanController getPrintController() {
		return (PrintGobanController) super.getLocalController();
	}

	@Override
	public final List<CanvasDrawer> createDrawers() {

		List<CanvasDrawer> list = new ArrayList<>();
		
		GridDrawer boardDrawer = createBoardDrawer();
		StoneDrawer stoneDrawer = createStoneDrawer();
		MarkupDrawer markupDrawer = createMarkupDrawer();
		MoveNumberDrawer moveNumberDrawer = createMoveNumberDrawer();
		// The strategy returned by the new drawer's getStrategy is stored on the controller, so
		// the controller exposes the strategy that drawer reports.
		getPrintController().setMoveNumberStrategy(moveNumberDrawer.getStrategy());
		// The variation drawer takes the markup drawer built above, so it has to be created after
		// it.
		VariationMarkDrawer variationDrawer = createVariationDrawer(markupDrawer);

		// The board and variation drawers are not registered as model listeners.
		getPrintController().addModelListener(stoneDrawer);
		getPrintController().addModelListener(markupDrawer);
		getPrintController().addModelListener(moveNumberDrawer);

		list.add(boardDrawer);
		list.add(stoneDrawer);
		list.add(markupDrawer);
		list.add(moveNumberDrawer);
		list.add(variationDrawer);

		return list;
	}

	@Override
	public final GridDrawer createBoardDrawer() {
		return new PrintBoardDrawer(getPrintController().getBoardContext());
	}

	@Override
	public final StoneDrawer createStoneDrawer() {
		return new InsetStoneDrawer(getPrintController().getBoardContext());
	}

	@Override
	public final MarkupDrawer createMarkupDrawer() {
		return new PrintMarkupDrawer(getPrintController().getBoardContext());
	}

	@Override
	public final MoveNumberDrawer createMoveNumberDrawer() {
		return new PrintMoveNumberDrawer(
				getPrintController().getBoardContext());
	}

	@Override
	public final VariationMarkDrawer createVariationDrawer(MarkupDrawer drawer) {
		return new PrintVariationDrawer(getPrintController(), drawer);
	}

	@Override
	public final String getTitle() {
		return "";
	}

	@Override
	protected final MenuBar createMenuBar() {
		return new MenuBar();
	}

	@Override
	protected final ToolBar createToolBar() {
		return new ToolBar();
	}

	
	/**
	 * Each call returns a new Scene that wraps an empty VBox.
	 */
	@Override
	public final Scene getScene() {
		return new Scene(new VBox());
	}
	@Override
	public final LocalGobanController getLocalController() {
		return (PrintGobanController) super.getLocalController();
	}
	@Override
	public final AbstractGobanController getController() {
		return (PrintGobanController) super.getLocalController();
	}
}
