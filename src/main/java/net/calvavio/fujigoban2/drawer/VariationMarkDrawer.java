/*
 * Draws lettered blue discs on the board canvas at the points where the current node's child
 * variations play their first stone. An SGF listener reloads the marks when a node changes or the
 * tree structure changes. A change to the show-variations view setting triggers a repaint. Each
 * load rebuilds the marker set, takes the points the markup drawer has already marked so they can
 * be skipped, and redraws. Redraw clears the canvas before drawing, so old marks never remain.
 */
package net.calvavio.fujigoban2.drawer;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javafx.beans.value.ObservableValue;
import javafx.geometry.VPos;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

import net.calvavio.fujigoban2.AbstractGobanController;
import net.calvavio.fujigoban2.ViewSettings;
import net.calvavio.sgf.Node;
import net.calvavio.sgf.NodeEvent;
import net.calvavio.sgf.NodeKey;
import net.calvavio.sgf.NoOpSgfListener;
import net.calvavio.sgf.Point;
import net.calvavio.sgf.property.PropertyB;
import net.calvavio.sgf.property.PropertyW;

public class VariationMarkDrawer extends CanvasDrawer {
    /**
     * Holds one key per variation of the node loaded last; emptied at the start of every non-null
     * load.
     */
    private final Set<NodeKey> markers;
    private final MarkupDrawer markupDrawer;
    /**
     * Points taken from the markup drawer at the last load that found variations; null until then,
     * and any variation mark on one of these points is skipped.
     */
    private Set<Point> excludedPoints;

    public VariationMarkDrawer(AbstractGobanController ctrl, MarkupDrawer markupDrawer) {
        super(ctrl.getBoardContext());
        this.markupDrawer = markupDrawer;
        markers = Collections.newSetFromMap(new ConcurrentHashMap<>());
        ctrl.getSgf()
            .addListener(new VariationNodeListener());
        ViewSettings.getInstance().variationShowingProperty()
            .addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> redraw());
    }

    /**
     * A null node leaves the previous marks untouched. A node without variations empties the
     * markers and clears the canvas, but keeps the old excluded points, which do nothing while the
     * marker set is empty.
     */
    private void loadVariations(Node node) {
        if (node == null) {
            return;
        }

        markers.clear();

        if (!node.hasVariations()) {
            clear(); // If no variation exists, always clear.
            return;
        }

        markers.addAll(collectVariations(node));

        excludedPoints = markupDrawer.getMarkedPoints();

        redraw();
    }

    /**
     * Builds keys in the order the variations are listed. The point comes from the B property, or
     * from W if there is no B, or is null when the node has neither; such keys are kept but never
     * drawn. The result is a HashSet, so drawing order does not follow the letters.
     */
    private static Set<NodeKey> collectVariations(Node node) {
        List<Node> nodes = node.getVariations();
        final Set<NodeKey> variations = new HashSet<>();
        char letter;
        int i = 0;
        for (Node variationNode : nodes) {
            // 65 is 'A' and the index wraps every 26 letters: the third variation gets 'C', and
            // the 27th gets 'A' again.
            String key = String.valueOf(letter = (char) (65 + (i++ % 26)));
            Point point = null;
            if (variationNode.hasPropertyOfClass(PropertyB.class)) {
                point = ((PropertyB) variationNode.getPropertyByClass(PropertyB.class)).getPoint();
            } else if (variationNode.hasPropertyOfClass(PropertyW.class)) {
                point = ((PropertyW) variationNode.getPropertyByClass(PropertyW.class)).getPoint();
            }
            final NodeKey variation = new NodeKey(key, point, node);
            variations.add(variation);
        }
        return variations;
    }

    @Override
    public final void redraw() {
        clear();
        if (markers.isEmpty() || !ViewSettings.getInstance().variationShowingProperty()
            .get()) {
            return;
        }

        // The font is scaled to the cell: a 30-pixel cell gives an 18-point label.
        final double fontSize = getCalc().getCellWidth() * 0.6;
        final Font font = Font.font("SansSerif", FontWeight.BOLD, fontSize);

        // save and restore keep the fill, stroke, font and baseline changes made below from
        // carrying past this method.
        getGraphics().save();
        getGraphics().setFill(Color.BLUE);
        getGraphics().setStroke(Color.BLUE);
        getGraphics().setFont(font);
        getGraphics().setTextBaseline(VPos.CENTER);
        for (final NodeKey variation : markers) {
            Point point = variation.getPoint();
            // Skips keys with no point and points the markup drawer already occupies, so the two
            // kinds of mark never overlap.
            if (point == null || excludedPoints != null && excludedPoints.contains(point)) {
                continue;
            }

            getGraphics().setLineWidth(1D);
            double x = pixelX(point);
            double y = pixelY(point);
            // The disc is 2 pixels narrower than a cell and centered on the intersection: with a
            // 30-pixel cell it is 28 wide, and its top-left corner is 14 pixels up and left of the
            // point.
            double w = getCalc().getCellWidth() - 2D;

            getGraphics().setFill(Color.web("#0000ff", 0.7));
            getGraphics().fillOval(x - w / 2D, y - w / 2D, w, w);

            String key = variation.getKey();
            // A Text node is laid out only to measure the label's width for horizontal centering;
            // the CENTER baseline set above handles vertical centering.
            Text text = new Text(key);
            text.setFont(font);
            double textWidth = text.getLayoutBounds().getWidth();
            getGraphics().setFill(Color.WHITE);
            getGraphics().fillText(key, x - textWidth / 2D, y);
        }
        getGraphics().restore();
    }

    /**
     * Both callbacks pass the node on to loadVariations of the enclosing drawer and ignore null
     * arguments.
     */
    final class VariationNodeListener extends NoOpSgfListener {

        private VariationMarkDrawer owner = VariationMarkDrawer.this;

        private VariationNodeListener() {
        }

        @Override
        public final void nodeChanged(NodeEvent nodeEvent) {
            if (nodeEvent != null) {
                owner.loadVariations(nodeEvent.getNode());
            }
        }

        @Override
        public final void treeStructureChanged(Node node) {
            if (node != null) {
                owner.loadVariations(node);
            }
        }
    }

}
