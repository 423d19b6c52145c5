/*
 * Stacks one canvas per drawer supplied by the controller's panel, sizes every canvas to the pane,
 * and redraws them all whenever the model reports that a background task has finished. The
 * controller supplies both the drawers and the event source, and the pane only lays the canvases
 * out and repaints them.
 */
package net.calvavio.fujigoban2.components;

import java.util.List;

import javafx.scene.canvas.Canvas;
import javafx.scene.layout.StackPane;
import javafx.scene.transform.Scale;

import net.calvavio.board.BoardListenerAdapter;
import net.calvavio.fujigoban2.AbstractGobanController;
import net.calvavio.fujigoban2.drawer.CanvasDrawer;

public final class GobanCanvasPane extends StackPane {

    private final List<CanvasDrawer> drawers;

    public GobanCanvasPane(final AbstractGobanController ctrl) {
        super();
        setId("gobanPane");
        // The listener is registered before the drawers are fetched; from then on each finished
        // background task calls refresh, which asks every drawer to redraw its canvas.
        ctrl.addModelEventListener(new BoardListenerAdapter() {
            @Override
            public final void onBackgroundTaskFinished() {
                GobanCanvasPane.this.refresh();
            }
        });
        this.drawers = ctrl.getPanel().createDrawers();
        addCanvases();
    }

    private void addCanvases() {
        for (final CanvasDrawer drawer : drawers) {
            final Canvas canvas = drawer.getCanvas();
            // A Canvas does not resize itself, so its size is bound to the pane's. The list order
            // sets the stacking: the last drawer's canvas is added last and ends up on top.
            canvas.widthProperty().bind(widthProperty());
            canvas.heightProperty().bind(heightProperty());
            getChildren().add(canvas);
        }
    }

    private void applyScale(final double scale) {
        for (final CanvasDrawer drawer : drawers) {
            drawer.getCanvas().getTransforms().add(new Scale(scale, scale));
        }
    }

    public final void refresh() {
        for (final CanvasDrawer drawer : drawers) {
            drawer.redraw();
        }
    }
}
