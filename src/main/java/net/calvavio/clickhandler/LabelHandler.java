/*
 * Places LB labels on single points, with the text taken from the set LabelType or from a
 * free-text string. apply builds "point:label" text. If the node holds no PropertyLB under that
 * ident, apply replaces whatever is there with a new property from DefaultPropertyFactory.
 * Otherwise it adds the text to the existing PropertyLB, unless that point already has a label.
 * labelType starts null, so setLabelType must be called before apply for every mode except free
 * text.
 */
package net.calvavio.clickhandler;

import java.util.Iterator;

import net.calvavio.sgf.Node;
import net.calvavio.sgf.Point;
import net.calvavio.sgf.Sgf;
import net.calvavio.sgf.property.DefaultPropertyFactory;
import net.calvavio.sgf.property.IllegalPropertyException;
import net.calvavio.sgf.property.Property;
import net.calvavio.sgf.property.PropertyFactory;
import net.calvavio.sgf.property.PropertyGeneric;
import net.calvavio.sgf.property.PropertyLB;
import net.calvavio.sgf.property.value.PropValue;
import net.calvavio.sgf.property.value.PropValuePoint;
import net.calvavio.sgf.property.value.PropValuePointSimpleText;

/**
 * 参照用記号を付けるためのハンドラー。<br>
 * 
 * アルファベットとひらがな、いろは、自由テキストのラベルタイプを作成可能。<br>
 * 
 *
 */
public class LabelHandler extends ClickHandlerBase {
    private LabelType labelType;
    /**
     * Starts as an empty string so free-text labels are never null before setFreeText is called.
     */
    private String freeText = ""; //$NON-NLS-1$

    @Override
    protected final String getIdent() {
        return "LB"; //$NON-NLS-1$
    }

    @Override
    public final boolean isSinglePoint() {
        return true;
    }

    public final LabelType getLabelType() {
        return this.labelType;
    }

    public final void setLabelType(LabelType labelType) {
        this.labelType = labelType;
    }

    public final void setFreeText(String freeText) {
        this.freeText = freeText;
    }

    @Override
    public final void apply(Sgf sgf, Node node, Point p1, Point p2) throws IllegalPointException {
        // A label needs one intersection, so a drag across two different points is rejected.
        if (!p1.equals(p2)) {
            throw new IllegalPointException(p1, p2);
        }

        try {
            Property<?> property = node.getProperty(getIdent());
            PropValue lbValue = PropValuePoint.of(p1);
            String text = lbValue.getValue() + ":" + findUnusedLabel(node); //$NON-NLS-1$

            // An absent property or any non-LB value under LB is removed and rebuilt from the
            // text. The factory result is added only when it is a typed property, not a
            // PropertyGeneric.
            if (!(property instanceof PropertyLB)) {
                node.removeProperty(getIdent());
                PropertyFactory propertyFactory = DefaultPropertyFactory.getInstance();

                property = propertyFactory.create(this.getIdent(), text);
                if (property != null && !(property instanceof PropertyGeneric)) {
                    sgf.addProperty(node, property);
                }
                return;
            }

            for (PropValue value : property) {
                if (value instanceof PropValuePointSimpleText) {
                    PropValuePointSimpleText pointText = (PropValuePointSimpleText) value;

                    // If the clicked point already carries a label, the click is ignored rather
                    // than adding a second entry for the same point.
                    if (pointText.getFirst() != null && pointText.getFirst().getPoint() != null && pointText.getFirst().getPoint().equals(p1)) {
                        return;
                    }
                }
            }

            // Here the node already has a PropertyLB and the point is unlabelled, so the new
            // "point:label" text is handed to the Sgf for that property.
            sgf.setPropertyFromText(node, property, text);
        } catch (IllegalPropertyException e) {
            // Parse failures are rethrown as IllegalPointException, so callers handle one
            // exception type for rejected clicks.
            throw new IllegalPointException(p1, p2);
        }
    }

    private String findUnusedLabel(Node currentNode) {
        // Free text is returned unchanged, even when another point in the node already uses it.
        if (this.labelType == LabelType.FREE_TEXT) {
            return this.freeText;
        }

        String label;
        int index = 0;

        // Example: if the labels for indexes 0 and 1 already appear in the node's LB, the loop
        // tries 0, then 1, and returns getLabel(2).
        do {
            label = this.labelType.getLabel(index++);
        } while (hasLabel(currentNode, label));
        return label;
    }

    /**
     * Compares the label against the text part of every LB entry. A node without a PropertyLB has
     * no labels.
     */
    private static boolean hasLabel(Node currentNode, String label) {
        if (!currentNode.hasPropertyOfClass(PropertyLB.class)) {
            return false;
        }

        PropertyLB property = currentNode.getPropertyByClass(PropertyLB.class);
        assert (property != null);

        for (PropValuePointSimpleText propValue : property) {
            String labelValue = propValue.getSecond().getValue();

            if (label.equals(labelValue)) {
                return true;
            }
        }
        return false;
    }
}
