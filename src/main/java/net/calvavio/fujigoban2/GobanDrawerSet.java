/*
 * Scene builder for a goban window that takes its stage from a controller and produces the canvas
 * drawers for the board. Each drawer comes from an overridable factory method bound to the
 * controller's board context, and createDrawers registers the stone, markup and move-number
 * drawers with the controller as model listeners.
 */
package net.calvavio.fujigoban2;

import java.util.ArrayList;
import java.util.List;

import net.calvavio.fujigoban2.drawer.CanvasDrawer;
import net.calvavio.fujigoban2.drawer.GridDrawer;
import net.calvavio.fujigoban2.drawer.MarkupDrawer;
import net.calvavio.fujigoban2.drawer.MoveNumberDrawer;
import net.calvavio.fujigoban2.drawer.StoneDrawer;
import net.calvavio.fujigoban2.drawer.VariationMarkDrawer;

public abstract class GobanDrawerSet extends AbstractSceneBuilder {

	private final AbstractGobanController controller;

	public GobanDrawerSet(AbstractGobanController ctrl) {
		super(ctrl.getStage());
		this.controller = ctrl;
		// The stage cannot be resized below 640 by 480.
		ctrl.getStage().setMinWidth(640.00);
		ctrl.getStage().setMinHeight(480.00);
	}

	public AbstractGobanController getController() {
		return controller;
	}
	
	public List<CanvasDrawer> createDrawers() {
		ArrayList<CanvasDrawer> drawers = new ArrayList<CanvasDrawer>();
		
		GridDrawer boardDrawer = createBoardDrawer();
		StoneDrawer stImageDrawer = createStoneDrawer();
		MarkupDrawer drawer = createMarkupDrawer();
		MoveNumberDrawer mnDrawer = createMoveNumberDrawer();
		// The variation drawer receives this same markup drawer instance, so the two share it.
		VariationMarkDrawer vmDrawer = createVariationDrawer(drawer);
		
		// Only these three are registered for model changes; the grid and variation drawers are
		// not.
		controller.addModelListener(stImageDrawer);
		controller.addModelListener(drawer);
		controller.addModelListener(mnDrawer);
		

		// List order is board, stones, markup, move numbers, variation marks.
		drawers.add(boardDrawer);
		drawers.add(stImageDrawer);
		drawers.add(drawer);
		drawers.add(mnDrawer);
		drawers.add(vmDrawer);
		
		return drawers;
	}
	
	public GridDrawer createBoardDrawer() {
		return new GridDrawer(controller.getBoardContext());
	}
	
	public StoneDrawer createStoneDrawer() {
		return new StoneDrawer(controller.getBoardContext());
	}
	
	public MarkupDrawer createMarkupDrawer() {
		return new MarkupDrawer(controller.getBoardContext());
	}
	
	public MoveNumberDrawer createMoveNumberDrawer() {
		return new MoveNumberDrawer(controller.getBoardContext());
	}
	
	public VariationMarkDrawer createVariationDrawer(MarkupDrawer drawer) {
		return new VariationMarkDrawer(controller, drawer);
	}

}
