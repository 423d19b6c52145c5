/*
 * Adapts the board editor drawer for a computer-play controller. While the canvas shows the wait
 * cursor, it reports no cursor type. After each mouse enter, exit or move, once the base handling
 * has run, it sets the canvas cursor back to the cursor value held by the controller.
 */
package net.calvavio.fujigoban2.drawer;

import javafx.scene.Cursor;
import javafx.scene.input.MouseEvent;

import net.calvavio.fujigoban2.computer.ComputerGobanController;
import net.calvavio.sgf.Point;

public final class ComputerGobanEditorDrawer extends EditorDrawer {
    private final ComputerGobanController controller;

    public ComputerGobanEditorDrawer(ComputerGobanController ctrl) {
        super(ctrl);
        controller = ctrl;
    }

    @Override
    protected final CursorType cursorType(Point p) {
        // The wait cursor takes precedence over whatever cursor type the base class would choose
        // for the point, so nothing is offered while the controller is busy.
        if (getCanvas().getCursor() == Cursor.WAIT) {
            return CursorType.NONE;
        }
        return super.cursorType(p);
    }

    @Override
    protected final void onMouseExit() {
        // The cursor is reset after the base call, so the controller's cursor is what remains on
        // the canvas once this event is handled.
        super.onMouseExit();
        resetDrag();
    }

    @Override
    protected final void onMouseEnter() {
        super.onMouseEnter();
        resetDrag();
    }

    @Override
    protected final void handleMouseMove(MouseEvent e1) {
        super.handleMouseMove(e1);
        resetDrag();
    }

    // Restores the canvas cursor to the one held by the controller
    private void resetDrag() {
        getCanvas().setCursor(controller.getCursor().getValue());
    }
}
