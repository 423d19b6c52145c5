/*
 * Draws a live preview of what a click or drag would do, and turns a finished mouse gesture into a
 * controller.handleMove call. A press stores the drag start in pixels, and move and drag events
 * call handleMouseMove, which clears the canvas and paints the preview chosen by cursorType. A
 * release converts both ends to board points, then either steps through nodes in read-only mode or
 * passes the gesture on if the click handler accepts it. Each release resets the drag start to
 * zero, and pixel values below 1 mean no drag is in progress. lastEvent keeps the last pointer
 * event so a resize can repaint the preview.
 */
package net.calvavio.fujigoban2.drawer;

import javafx.scene.Cursor;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;

import net.calvavio.board.GobanState;
import net.calvavio.board.State;
import net.calvavio.clickhandler.ArrowHandler;
import net.calvavio.clickhandler.ClickHandler;
import net.calvavio.clickhandler.ClickHandlerController;
import net.calvavio.clickhandler.LineHandler;
import net.calvavio.clickhandler.PointSetHandler;
import net.calvavio.clickhandler.SinglePointHandler;
import net.calvavio.fujigoban2.AbstractGobanController;
import net.calvavio.sgf.Point;
import net.calvavio.sgf.property.value.Rectangle;

/**
 * Draws editing previews (stones, lines, regions) under the mouse cursor and
 * passes finished clicks and drags to the controller.
 */
public class EditorDrawer extends StoneDrawer {

	// values from canvas mouse events
	private double dragStartX;
	/**
	 * Together with dragStartX, holds the pixel position of the last press; resetDrag sets both to
	 * 0, and handleMouseMove treats values below 1 as no drag.
	 */
	private double dragStartY;
	private double dragEndX;
	private double dragEndY;
	private final AbstractGobanController controller;
	private boolean blackTurn = true;
	/**
	 * Last move or drag event, replayed by redraw; null after the mouse leaves the canvas.
	 */
	private MouseEvent lastEvent;

	public EditorDrawer(final AbstractGobanController ctrl) {
		super(ctrl.getBoardContext());

		this.controller = ctrl;

		getCanvas().addEventHandler(MouseEvent.MOUSE_ENTERED, e -> onMouseEnter());
		getCanvas().addEventHandler(MouseEvent.MOUSE_EXITED, e -> onMouseExit());

		getCanvas().addEventHandler(MouseEvent.MOUSE_MOVED, this::handleMouseMove);

		// A press only records where the drag begins; previews update on the following drag
		// events.
		getCanvas().addEventHandler(MouseEvent.MOUSE_PRESSED, e -> {
			dragStartX = e.getX();
			dragStartY = e.getY();
		});

		getCanvas().addEventHandler(MouseEvent.MOUSE_DRAGGED, this::handleMouseMove);

		getCanvas().addEventHandler(MouseEvent.MOUSE_RELEASED, e -> {
			final MouseEvent event = e;
			final EditorDrawer drawer = this;
			drawer.dragEndX = event.getX();
			drawer.dragEndY = event.getY();

			final Point point = drawer.toPoint(drawer.dragStartX, drawer.dragStartY);
			final Point point1 = drawer.toPoint(drawer.dragEndX, drawer.dragEndY);

			// A gesture with either end off the board is dropped, but the drag is still reset so
			// the next hover is not taken for a drag.
			if (!drawer.getCalc().isOnBoard(point) || !drawer.getCalc().isOnBoard(point1)) {
				drawer.resetDrag();
				return;
			}

			final ClickHandler handler = drawer.controller.getClickMediator().getClickHandler();

			// In read-only mode the release moves to the next node, or the previous one with the
			// secondary button, whether or not the mouse was dragged.
			if (drawer.controller.getClickMediator().isReadOnly()) {
				if (event.getButton().equals(MouseButton.SECONDARY)) {
					drawer.controller.getBoardView().prevNode();
				} else {
					drawer.controller.getBoardView().nextNode();
				}
			} else if ((!(handler instanceof SinglePointHandler) || point.equals(point1))
					&& (!(handler instanceof LineHandler) && !(handler instanceof ArrowHandler) || !point.equals(point1))) {
				// Reached only when the handler accepts this gesture: a SinglePointHandler needs
				// start equal to end, a click, while LineHandler and ArrowHandler need them to
				// differ, a drag; any other handler takes both. A click at (3,3) with a
				// LineHandler is ignored.
				drawer.controller.handleMove(point, point1);
			}

			// Runs after every completed release, read-only included, so the next mouse move
			// previews a single point.
			drawer.resetDrag();
		});
	}

	/**
	 * Zero keeps every coordinate below the threshold of 1 that marks no drag.
	 */
	private void resetDrag() {
		this.dragStartX = 0;
		this.dragStartY = 0;
		this.dragEndX = 0;
		this.dragEndY = 0;

	}

	/**
	 * Returns the CursorType corresponding to the passed point, depending on board
	 * state.
	 * 
	 * @param p X-Y point
	 * @return the CursorType object for the specified point
	 */
	protected CursorType cursorType(final Point p) {
		final ClickHandlerController ch = controller.getClickMediator();
		final GobanState gobanState = controller.getState();
		// With no mediator, no state or an off-board point there is nothing to preview, so ETC
		// gives at most a cell outline.
		if (ch == null || gobanState == null || !getCalc().isOnBoard(p)) {
			return CursorType.ETC;
		}
		final State stateAt = gobanState.getStateAt(p);
		if (stateAt == State.OUTSIDE) {
			return CursorType.ETC;
		}
		CursorType returnValue;
		// The modes are tested in this order and the first match wins; move modes show a stone
		// only on an EMPTY point and fall back to ETC otherwise, while add modes return their type
		// whatever occupies the point.
		if (ch.isBlackTurn()) {
			returnValue = stateAt == State.EMPTY ? CursorType.MOVE_BLACK : CursorType.ETC;
		} else if (ch.isAddBlack()) {
			returnValue = CursorType.ADD_BLACK;
		} else if (ch.isWhiteTurn()) {
			returnValue = stateAt == State.EMPTY ? CursorType.MOVE_WHITE : CursorType.ETC;
		} else if (ch.isAddWhite()) {
			returnValue = CursorType.ADD_WHITE;
		} else if (ch.isLine() || ch.isArrow()) {
			returnValue = CursorType.LINE;
		} else if (ch.getClickHandler() instanceof PointSetHandler) {
			returnValue = CursorType.REGION;
		} else {
			returnValue = CursorType.ETC;
		}
		return returnValue;
	}

	/**
	 * Replays the last pointer event so the preview follows the grid after a resize.
	 */
	@Override
	public final void redraw() {
		clear();
		if (lastEvent != null) {
			handleMouseMove(lastEvent);
		}

	}

	/**
	 * Dropping lastEvent keeps a later redraw from repainting a preview for a pointer that has
	 * left.
	 */
	protected void onMouseExit() {
		clear();
		lastEvent = null;
		getCanvas().setCursor(Cursor.DEFAULT);
	}

	protected void onMouseEnter() {
		getCanvas().setCursor(Cursor.HAND);

	}

	/**
	 * The canvas is cleared first so only one preview is ever visible; in read-only mode it stays
	 * empty.
	 */
	protected void handleMouseMove(final MouseEvent e) {
		clear();
		lastEvent = e;
		if (controller.getClickMediator().isReadOnly()) {
			return;
		}

		final Point start = toPoint(dragStartX, dragStartY); // start position of drag

		// Once a drag has started (start pixels at least 1), a start off the board suppresses any
		// preview.
		if (dragStartX >= 1 && dragStartY >= 1 && !getCalc().isOnBoard(start)) {
			return;
		}
		final Point end = toPoint(e.getX(), e.getY()); // current mouse position
		if (!getCalc().isOnBoard(end)) {
			return;
		}

		getGraphics().save();

		// If position is the same as the drag start or there has been no drag, display
		// the preview of the next stone to be placed.
		if (start.equals(end) || (dragStartX < 1 && dragStartY < 1)) {
			final int x = end.x;
			final int y = end.y;

			// For a click, move and add modes preview a stone and every other type except NONE
			// gets a red cell outline.
			switch (cursorType(end)) {
			case NONE:
				break;

			case MOVE_BLACK:
			case ADD_BLACK:
				drawBlackStone(x, y);
				break;

			case MOVE_WHITE:
			case ADD_WHITE:
				drawWhiteStone(x, y);
				break;

			default:
				getGraphics().setStroke(Color.RED);
				getGraphics().setGlobalAlpha(1.0);
				getGraphics().setLineWidth(1.0);

				final Rectangle r = getCalc().getCellBounds(end);

				// The half-pixel shift puts the one-pixel stroke on pixel centers so the outline
				// is sharp.
				getGraphics().strokeRect(r.x + 0.5, r.y + 0.5, r.width, r.height);
			}
		} else {
			// During a drag the preview depends on the mode: a block of stones, a line, or a
			// translucent box.
			switch (cursorType(end)) {
			case ADD_BLACK:
			case ADD_WHITE:
				if (start != null && end != null) {
					// The block spans both corners inclusively: start (5,2) and end (3,4) give x1
					// 3, y1 2, w 2, h 2, so the loops draw 3 by 3 stones over columns 3 to 5 and
					// rows 2 to 4.
					final int x1 = Math.min(start.x, end.x);
					final int y1 = Math.min(start.y, end.y);
					final int w = Math.abs(start.x - end.x);
					final int h = Math.abs(start.y - end.y);

					final Rectangle rect = new Rectangle(x1, y1, w, h);
					for (int yy = rect.y; yy <= rect.y + rect.height; yy++) {
						for (int xx = rect.x; xx <= rect.x + rect.width; xx++) {
							final CursorType cursor = cursorType(end);
							if (cursor == CursorType.ADD_BLACK) {
								drawBlackStone(xx, yy);
							} else if (cursor == CursorType.ADD_WHITE) {
								drawWhiteStone(xx, yy);
							}

						}
					}
				}
				break;

			case LINE:
				if (start != null && end != null) {
					getGraphics().setStroke(Color.BLUE);
					getGraphics().setLineWidth(3);
					// Joins the intersection centers of the start and the current point.
					getGraphics().strokeLine(pixelX(start), pixelY(start), pixelX(end), pixelY(end));
				}
				break;

			case NONE:
				break;

			default:
				if (start != null && end != null) {
					// The box runs from the nearer stone's edge to the far stone's far edge:
					// stones of width 20 at x 100 and 160 give x 100 and w 80, ending at 180.
					getGraphics().setFill(Color.rgb(255, 255, 255, 0.25));

					final Rectangle r1 = stoneBounds(start.x, start.y);
					final Rectangle r2 = stoneBounds(end.x, end.y);

					final double x = Math.min(r1.x, r2.x);
					final double y = Math.min(r1.y, r2.y);
					final double w = r1.width + Math.abs(r1.x - r2.x);
					final double h = r1.height + Math.abs(r1.y - r2.y);

					getGraphics().fillRect(x, y, w, h);
				}
			}
		}

		// Undoes the stroke, fill, width and alpha changes made for this preview.
		getGraphics().restore();
	}

	private void applyEdit(final Point start, final Point end) {
		final int x = end.x;
		final int y = end.y;
		if (!start.equals(end) && (dragStartX >= 1 || dragStartY >= 1)) {
			final CursorType cursor = cursorType(end);
			if (cursor == CursorType.ADD_BLACK || cursor == CursorType.ADD_WHITE) {
				fillRegion(start, end);
				return;
			}
			if (cursor == CursorType.NONE) {
				return;
			}
			if (cursor == CursorType.LINE) {
				drawLine(start, end);
				return;
			}
			fillSelection(start, end);
			return;
		}
		final CursorType cursor = cursorType(end);
		if (cursor == CursorType.MOVE_BLACK || cursor == CursorType.ADD_BLACK) {
			drawBlackStone(x, y);
			return;
		}
		if (cursor == CursorType.MOVE_WHITE || cursor == CursorType.ADD_WHITE) {
			drawWhiteStone(x, y);
			return;
		}
		if (cursor == CursorType.NONE) {
			return;
		}
		drawHoverMarker(end);
	}

	/** Draws a red rect outline around the cell of the given point. */
	private void drawHoverMarker(final Point p) {
		getGraphics().setStroke(Color.RED);
		getGraphics().setGlobalAlpha(1.0);
		getGraphics().setLineWidth(1.0);
		final Rectangle r = getCalc().getCellBounds(p);
		getGraphics().strokeRect(r.x + 0.5, r.y + 0.5, r.width, r.height);
	}

	private void onMouseReleased(final MouseEvent e) {
		dragEndX = e.getX();
		dragEndY = e.getY();

		final Point p1 = toPoint(dragStartX, dragStartY);
		final Point p2 = toPoint(dragEndX, dragEndY);

		// Ignore if either endpoint is off the board
		if (!getCalc().isOnBoard(p1) || !getCalc().isOnBoard(p2)) {
			return;
		}

		final ClickHandler handler = controller.getClickMediator().getClickHandler();
		if (controller.getClickMediator().isReadOnly()) {
			if (e.getButton().equals(MouseButton.SECONDARY)) {
				controller.getBoardView().prevNode();
			} else {
				controller.getBoardView().nextNode();
			}
			return;
		}

		// Single point handlers ignore drags,
		// line and arrow handlers ignore single clicks (start == end)
		if ((handler instanceof SinglePointHandler && !p1.equals(p2))
				|| ((handler instanceof LineHandler || handler instanceof ArrowHandler) && p1.equals(p2))) {
			return;
		}

		controller.handleMove(p1, p2);
	}

	private void fillSelection(final Point p1, final Point p2) {
		if (p1 == null || p2 == null) {
			return;
		}
		getGraphics().setFill(Color.rgb(255, 255, 255, 0.25));

		final Rectangle r1 = stoneBounds(p1.x, p1.y);
		final Rectangle r2 = stoneBounds(p2.x, p2.y);

		final double x = Math.min(r1.x, r2.x);
		final double y = Math.min(r1.y, r2.y);
		final double w = r1.width + Math.abs(r1.x - r2.x);
		final double h = r1.height + Math.abs(r1.y - r2.y);

		getGraphics().fillRect(x, y, w, h);
	}

	private static Rectangle boundsOf(final Point p1, Point p2) {
		if (p2 == null)
			p2 = p1;
		final int x = Math.min(p1.x, p2.x);
		final int y = Math.min(p1.y, p2.y);
		final int width = Math.abs(p1.x - p2.x);
		final int height = Math.abs(p1.y - p2.y);
		return new Rectangle(x, y, width, height);
	}

	private void fillRegion(final Point p1, final Point p2) {
		if (p1 == null || p2 == null)
			return;
		final Rectangle r = boundsOf(p1, p2);
		for (int yy = r.y; yy <= r.y + r.height; yy++) {
			for (int xx = r.x; xx <= r.x + r.width; xx++) {
				final CursorType cursor = cursorType(p2);
				if (cursor == CursorType.ADD_BLACK) {
					drawBlackStone(xx, yy);
				} else if (cursor == CursorType.ADD_WHITE) {
					drawWhiteStone(xx, yy);
				}
			}
		}
	}

	private void drawLine(final Point p1, final Point p2) {
		if (p1 == null || p2 == null)
			return;
		getGraphics().setStroke(Color.BLUE);
		getGraphics().setLineWidth(3);
		getGraphics().strokeLine(pixelX(p1), pixelY(p1), pixelX(p2), pixelY(p2));
	}

	private Point toPoint(final double x, final double y) {
		// Pixel-to-board conversion is left to the Goban calculator; callers check the result with
		// isOnBoard.
		return getCalc().toBoardPoint(x, y);
	}

	private boolean isBlackTurn() {
		return blackTurn;
	}

	private void setBlackTurn(final boolean blackTurn) {
		this.blackTurn = blackTurn;
	}

	/**
	 * Preview kinds returned by cursorType; handleMouseMove maps each to a stone, a line, a cell
	 * outline or a translucent box, and NONE to nothing.
	 */
	public enum CursorType {
		MOVE_BLACK, MOVE_WHITE, ADD_BLACK, ADD_WHITE, REGION, LINE, ETC, NONE;

		@SuppressWarnings("unused")
		private static CursorType fromName(final String name) {
			return Enum.valueOf(CursorType.class, name);
		}
	}
}
