/*
 * Shows the C property of whichever node the SGF listener reports, and lets a double click edit
 * the current node's comment through CommentDialog. The area itself is read-only: every change
 * goes through the controller's SGF object, whose events then refresh the text. Tree changes, node
 * changes and changes to a C property each call showComment. With OK the comment is replaced by
 * the dialog text, or removed if that text is empty. Clear removes it, and Cancel or closing
 * leaves it untouched.
 */
package net.calvavio.fujigoban2.components;

import java.util.Optional;

import javafx.scene.control.ButtonType;
import javafx.scene.control.TextArea;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Font;

import net.calvavio.fujigoban2.AbstractGobanController;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.sgf.Node;
import net.calvavio.sgf.NodeEvent;
import net.calvavio.sgf.NoOpSgfListener;
import net.calvavio.sgf.property.PropertyC;
import net.calvavio.sgf.property.PropertyEvent;
import net.calvavio.sgf.property.value.IllegalPropValueException;

public class CommentTextArea extends TextArea {

    private final AbstractGobanController gobanCtrl;

    public CommentTextArea(AbstractGobanController gobanCtrl) {
        setId("commentTextArea");
        setMinHeight(0);
        this.gobanCtrl = gobanCtrl;
        setFont(Font.font("monospace"));
        setTooltip(new Tooltip(Resources.getString("comment.tooltip")));
        // Text cannot be edited in place; edits happen only through the double-click dialog.
        setEditable(false);
        setWrapText(true);
        setOnMouseClicked(this::handleMouseClick);

        registerListener();
    }

    private void registerListener() {
        gobanCtrl.getSgf().addListener(new NoOpSgfListener() {
            @Override
            public void treeStructureChanged(Node node) {
                showComment(node);
            }

            @Override
            public void nodeChanged(NodeEvent nodeEvent) {
                showComment(nodeEvent.getNode());
            }
            
            @Override
            public void sgfPropertyChanged(PropertyEvent propertyEvent) {
                // Only comment properties trigger a refresh; changes to other properties leave the
                // text as it is.
                if (propertyEvent.getProperty() instanceof PropertyC) {
                    showComment(propertyEvent.getNode());
                }
            }
        });
    }


    protected void handleMouseClick(MouseEvent event) {
        // Single clicks are ignored, so the editor opens only on a double or later click.
        if (event.getClickCount() < 2) {
            return;
        }
        Node currentNode = gobanCtrl.getSgf().getCurrentNode();
        // With no current node there is nothing to edit, so no dialog opens.
        if (currentNode == null) {
            return;
        }
        PropertyC c = (PropertyC) currentNode.getProperty("C");
        CommentDialog commentDialog = new CommentDialog();
        // A node without a comment opens the dialog empty.
        if (c != null) {
            commentDialog.setText(c.getValueString());
        }

        Optional<ButtonType> result = commentDialog.showAndWait();
        if (result.isPresent()) {
            if (result.get() == ButtonType.OK) {
                // The old comment and the new one both go through the SGF object, so an empty text
                // leaves the node with no comment.
                if (currentNode.hasProperty("C")) {
                    gobanCtrl.getSgf().removeProperty(currentNode, "C");
                }
                try {
                    String comment = commentDialog.getText();
                    if (!comment.isEmpty()) {
                        gobanCtrl.getSgf().addPropertyToCurrentNode(new PropertyC(comment));
                    } else {
                        if (currentNode.hasProperty("C")) {
                            currentNode.removeProperty("C");
                        }
                    }
                } catch (IllegalPropValueException ex) {
                    ex.printStackTrace();
                }
            } else if (result.get() == CommentDialog.ButtonTypeClear) {
                if (currentNode.hasProperty("C")) {
                    gobanCtrl.getSgf().removePropertyFromCurrentNode("C");
                }
            }
        }
    }

    /**
     * A null node, or one without a PropertyC, sets the area to an empty string.
     */
    private void showComment(Node node) {
        Class<?> cls = PropertyC.class;
        String comment = "";
        if (node != null) {
            if (node.hasPropertyOfClass(cls)) {
                PropertyC c = (PropertyC) node.getPropertyByClass(cls);
                comment = c.getValueString();
            }
        }
        setText(comment);
    }
}
