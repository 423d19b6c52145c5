/*
 * Shows an SGF game collection as a JavaFX tree and keeps it in step with the controller's Sgf
 * model. Each game tree becomes a folder item holding one leaf per node, followed by folder items
 * for its variations. rebuildTree regenerates the whole item tree whenever the structure, the
 * loading state or the coordinates style changes. SgfTreeSyncListener turns model events into a
 * rebuild, a single relabel or a reveal of the cursor path. TreeNodeCell maps a user's selection
 * back to an SgfTreePath or a GameTree and picks the row's context menu, whose actions edit the
 * current node or reorder, merge and delete variations through the Sgf, sharing selectedGameTree
 * and selectedPath with the cells.
 */
package net.calvavio.fujigoban2.components;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Logger;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.TextFieldTreeCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import net.calvavio.coordinates.AlphaNumCoordinates;
import net.calvavio.coordinates.CoordinatesStyle;
import net.calvavio.coordinates.CoordinatesStyleListener;
import net.calvavio.coordinates.NoneCoordinates;
import net.calvavio.fujigoban2.AbstractGobanController;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.sgf.GameTree;
import net.calvavio.sgf.GameTreeList;
import net.calvavio.sgf.Node;
import net.calvavio.sgf.NodeEvent;
import net.calvavio.sgf.NoOpSgfListener;
import net.calvavio.sgf.Sgf;
import net.calvavio.sgf.SgfTreePath;
import net.calvavio.sgf.property.IllegalPropertyException;
import net.calvavio.sgf.property.PropertyB;
import net.calvavio.sgf.property.PropertyBL;
import net.calvavio.sgf.property.PropertyBM;
import net.calvavio.sgf.property.PropertyDM;
import net.calvavio.sgf.property.PropertyDO;
import net.calvavio.sgf.property.PropertyEvent;
import net.calvavio.sgf.property.PropertyGB;
import net.calvavio.sgf.property.PropertyGW;
import net.calvavio.sgf.property.PropertyHO;
import net.calvavio.sgf.property.PropertyIT;
import net.calvavio.sgf.property.PropertyMN;
import net.calvavio.sgf.property.PropertyN;
import net.calvavio.sgf.property.PropertyOB;
import net.calvavio.sgf.property.PropertyOW;
import net.calvavio.sgf.property.PropertyTE;
import net.calvavio.sgf.property.PropertyUC;
import net.calvavio.sgf.property.PropertyV;
import net.calvavio.sgf.property.PropertyW;
import net.calvavio.sgf.property.PropertyWL;
import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValueReal;

/**
 * The constructor registers listeners on the controller's Sgf, so that Sgf must already exist; the
 * view has no root until coordinatesStyleChanged or parseFinished triggers the first rebuildTree.
 */
public class GameTreePane extends TreeView<String> implements CoordinatesStyleListener {
    private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger(GameTreePane.class.getName());

    /**
     * Compared in revealPath so that a non-forced reveal of a path equal to this one, as
     * rebuildTree requests, selects and scrolls nothing; a forced reveal still selects it.
     */
    private static final SgfTreePath ROOT_PATH = new SgfTreePath(0, 0);

    private final Image folderIcon;
    private final Image blackIcon;
    private final Image whiteIcon;
    private final Image descriptionIcon;
    /**
     * Source of the Sgf model, the board size used for default coordinates, and coordinates style
     * events.
     */
    private final AbstractGobanController controller;

    /**
     * Empty menu used wherever no editing action applies, for example a folder that is neither
     * nested in a game tree nor holds several variations.
     */
    private final ContextMenu blankMenu = new ContextMenu();
    /**
     * Offered on folder items; its actions act on selectedGameTree, not on the cursor node.
     */
    private final ContextMenu gameTreeMenu = new ContextMenu();
    /**
     * Offered on node leaves whose node has neither B nor W.
     */
    private final ContextMenu nodeMenu = new ContextMenu();
    /**
     * Offered on node leaves with B or W: move annotations and move number first, then its own
     * copy of the node menu items.
     */
    private final ContextMenu moveNodeMenu = new ContextMenu();

    /**
     * Produces folder labels through formatLabel; node labels come from the static describeNode.
     */
    private final NodeFormatter labelFormatter;

    /**
     * Null until the first coordinatesStyleChanged; rebuildTree replaces null or NoneCoordinates
     * with AlphaNumCoordinates sized to the board, so node labels always carry coordinates.
     */
    private CoordinatesStyle coordinatesStyle;
    /**
     * Last path recorded by a cell selection or by revealPath after a successful scroll; used to
     * skip pushing the same cursor path twice and to skip reselecting the same item.
     */
    private SgfTreePath selectedPath;
    /**
     * Set whenever a folder item is selected, and null when findGameTree cannot resolve it; every
     * gameTreeMenu action reads it, and selecting a leaf does not clear it.
     */
    private GameTree selectedGameTree;

    public GameTreePane(final AbstractGobanController ctrl) {
        setId("treePane");

        controller = ctrl;
        // From here on, model events reach the view through this listener.
        controller.getSgf().addListener(new SgfTreeSyncListener());
        // Its callback, coordinatesStyleChanged, rebuilds the whole tree.
        controller.addCoordinatesListener(this);

        labelFormatter = NodeFormatter.getInstance();
        // The folder icon marks game tree items, black and white icons mark nodes with B or W, and
        // the description icon marks all other nodes.
        folderIcon = Resources.loadImage("ic_treeview_folder_16px.png");
        blackIcon = Resources.loadImage("ic_treeview_black_16px.png");
        whiteIcon = Resources.loadImage("ic_treeview_white_16px.png");
        descriptionIcon = Resources.loadImage("ic_treeview_description_16px.png");

        // register a game tree menu for variations
        MenuItem item;
        // Merges the selected variation into its parent, marks the document modified and fires a
        // structure change with a null node, which SgfTreeSyncListener answers with a full
        // rebuild.
        item = new MenuItem(Resources.getString("tree.mergeIntoParent"));
        item.setOnAction(e -> {
            // Every game tree action does nothing while no folder has been selected.
            if (selectedGameTree != null) {
                selectedGameTree.mergeIntoParent();
                controller.getSgf().setModified(true);
                controller.getSgf().fireTreeStructureChanged(null);
            }
        });
        gameTreeMenu.getItems().add(item);
        item = new MenuItem(Resources.getString("tree.moveUpGameTree"));
        item.setOnAction(e -> {
            if (selectedGameTree == null) return;

            GameTree gt = selectedGameTree;
            // Moves the tree one slot earlier by removing and reinserting it: with siblings [A, B,
            // C] and B at index 1, B is reinserted at 0, giving [B, A, C]; a tree already at index
            // 0 stays put.
            int prevIndex = gt.getContainer().indexOfChild(gt);
            GameTreeList parent = gt.getContainer();
            if (prevIndex > 0) {
                parent.removeChild(gt);
                parent.insert(prevIndex - 1, gt);
                controller.getSgf().setModified(true);
                controller.getSgf().fireTreeStructureChanged(null);
                // After the rebuild the cursor is set to the moved tree's first node, so the
                // cursor follows the tree to its new position.
                if (gt.getFirstNode() != null) {
                    controller.getSgf().setCurrentNode(gt.getFirstNode());
                }
            }
        });
        gameTreeMenu.getItems().add(item);
        item = new MenuItem(Resources.getString("tree.moveDownGameTree"));
        item.setOnAction(e -> {
            if (selectedGameTree == null) return;

            GameTree gt = selectedGameTree;
            int prevIndex = gt.getContainer().indexOfChild(gt);
            GameTreeList parent = gt.getContainer();
            // The last sibling cannot move down. Removal shrinks the list first, so inserting at
            // prevIndex + 1 lands just after the old next sibling: [A, B, C] moving A from 0 gives
            // [B, C], then [B, A, C].
            if (prevIndex < parent.getChildren().size() - 1) {
                parent.removeChild(gt);
                parent.insert(prevIndex + 1, gt);
                controller.getSgf().setModified(true);
                controller.getSgf().fireTreeStructureChanged(null);
                if (gt.getFirstNode() != null) {
                    controller.getSgf().setCurrentNode(gt.getFirstNode());
                }
            }
        });
        gameTreeMenu.getItems().add(item);
        gameTreeMenu.getItems().add(new SeparatorMenuItem());
        item = new MenuItem(Resources.getString("tree.removeTreeNode"));
        item.setOnAction(e -> {
            if (selectedGameTree != null) {
                // Deletion needs an explicit OK; closing the dialog or pressing any other button
                // leaves the model untouched.
                Alert dlg = new Alert(Alert.AlertType.CONFIRMATION);
                dlg.setHeaderText(Resources.getString("tree.dialog.confirmDeleteGameTree"));
                dlg.setResizable(true);
                dlg.getDialogPane().setMinSize(200, 200);
                Optional<ButtonType> button = dlg.showAndWait();
                if (button.isPresent() && (button.get() == ButtonType.OK)) {
                    // The selected game tree is removed from its container, the document is marked
                    // modified and the view is rebuilt from the model.
                    GameTree gt = selectedGameTree;
                    GameTreeList container = gt.getContainer();
                    container.removeChild(gt);
                    controller.getSgf().setModified(true);
                    controller.getSgf().fireTreeStructureChanged(null);

                    // select the preceding item
                    int i = getSelectionModel().getSelectedIndex();
                    // The index is read after the rebuild has run; when row 0 is selected, the
                    // selection is not moved.
                    if (i > 0)
                        getSelectionModel().select(i - 1);
                }
            }
        });
        gameTreeMenu.getItems().add(item);

        // register a move node menu
        Menu menu;
        // Each annotation action first removes any BM, DO, IT or TE so this menu leaves at most
        // one move annotation on the node; the 1 and 2 arguments are the SGF double values, normal
        // and emphasised.
        menu = new Menu(Resources.getString("tree.moveAnnotation"));
        item = new MenuItem(Resources.getString("tree.moveAnnotation.TE1"));
        item.setOnAction(e -> {
            try {
                clearMoveAnnotations();
                controller.getSgf().addPropertyToCurrentNode(new PropertyTE(1));
            } catch (IllegalPropertyException error) {
                error.printStackTrace();
            }
        });
        menu.getItems().add(item);
        item = new MenuItem(Resources.getString("tree.moveAnnotation.TE2"));
        item.setOnAction(e -> {
            try {
                clearMoveAnnotations();
                controller.getSgf().addPropertyToCurrentNode(new PropertyTE(2));
            } catch (IllegalPropertyException error) {
                error.printStackTrace();
            }
        });
        menu.getItems().add(item);
        item = new MenuItem(Resources.getString("tree.moveAnnotation.BM1"));
        item.setOnAction(e -> {
            try {
                clearMoveAnnotations();
                controller.getSgf().addPropertyToCurrentNode(new PropertyBM(1));
            } catch (IllegalPropertyException error) {
                error.printStackTrace();
            }
        });
        menu.getItems().add(item);
        item = new MenuItem(Resources.getString("tree.moveAnnotation.BM2"));
        item.setOnAction(e -> {
            try {
                clearMoveAnnotations();
                controller.getSgf().addPropertyToCurrentNode(new PropertyBM(2));
            } catch (IllegalPropertyException error) {
                error.printStackTrace();
            }
        });
        menu.getItems().add(item);
        item = new MenuItem(Resources.getString("tree.moveAnnotation.IT"));
        item.setOnAction(e -> {
            // IT and DO carry no value, so these two actions take no argument.
            clearMoveAnnotations();
            controller.getSgf().addPropertyToCurrentNode(new PropertyIT());
        });
        menu.getItems().add(item);
        item = new MenuItem(Resources.getString("tree.moveAnnotation.DO"));
        item.setOnAction(e -> {
            clearMoveAnnotations();
            controller.getSgf().addPropertyToCurrentNode(new PropertyDO());
        });
        menu.getItems().add(item);
        item = new MenuItem(Resources.getString("tree.clear"));
        // Clear only removes the four move annotations and adds none.
        item.setOnAction(e -> clearMoveAnnotations());
        menu.getItems().add(item);
        moveNodeMenu.getItems().add(menu);

        // The dialog is prefilled with the node's current MN text when present. Cancel leaves MN
        // alone, an empty entry removes it, and an integer replaces it.
        item = new MenuItem(Resources.getString("moveNumber"));
        item.setOnAction(e -> {
            TextInputDialog dlg;
            PropertyMN mn = (PropertyMN) controller.getSgf().getCurrentNode().getProperty("MN");
            if (mn != null)
                dlg = new TextInputDialog(mn.getValueString());
            else
                dlg = new TextInputDialog();

            dlg.setTitle(Resources.getString("tree.dialog.setMoveNumber.title"));
            dlg.setHeaderText(Resources.getString("tree.dialog.setMoveNumber.headerTitle"));
            dlg.setResizable(true);
            dlg.getDialogPane().setMinSize(200, 200);

            Optional<String> result = dlg.showAndWait();
            if (result.isPresent()) {
                if (result.get().isEmpty()) {
                    clearProperty("MN");
                }
                else {
                    try {
                        // Parsing runs before clearProperty, so input such as "12a" throws before
                        // the existing MN is touched and only a warning is logged.
                        int mnValue = Integer.parseInt(result.get());
                        clearProperty("MN");
                        controller.getSgf().addPropertyToCurrentNode(new PropertyMN(mnValue));
                    } catch (NumberFormatException |IllegalPropValueException e1) {
                        LOG.warning("cannot convert to moveNumber. " + e1.getMessage());
                    }
                }
            }
        });
        moveNodeMenu.getItems().add(item);
        moveNodeMenu.getItems().add(new SeparatorMenuItem());

        // Each call creates new MenuItem objects, so the two menus hold separate instances;
        // moveNodeMenu receives them after its separator, while nodeMenu holds only these.
        buildNodeMenu(moveNodeMenu);
        buildNodeMenu(nodeMenu);
    }

    private void buildGameTreeMenu() {
        MenuItem item;
        item = new MenuItem(Resources.getString("tree.mergeIntoParent"));
        item.setOnAction(e -> {
            if (selectedGameTree != null) {
                selectedGameTree.mergeIntoParent();
                controller.getSgf().fireTreeStructureChanged(null);
            }
        });
        gameTreeMenu.getItems().add(item);
        item = new MenuItem(Resources.getString("tree.moveUpGameTree"));
        item.setOnAction(e -> {
            if (selectedGameTree == null) return;

            GameTree gt = selectedGameTree;
            int prevIndex = gt.getContainer().indexOfChild(gt);
            GameTreeList parent = gt.getContainer();
            if (prevIndex > 0) {
                parent.removeChild(gt);
                parent.insert(prevIndex - 1, gt);
                controller.getSgf().fireTreeStructureChanged(null);
                if (gt.getFirstNode() != null) {
                    controller.getSgf().setCurrentNode(gt.getFirstNode());
                }
            }
        });
        gameTreeMenu.getItems().add(item);
        item = new MenuItem(Resources.getString("tree.moveDownGameTree"));
        item.setOnAction(e -> {
            if (selectedGameTree == null) return;

            GameTree gt = selectedGameTree;
            int prevIndex = gt.getContainer().indexOfChild(gt);
            GameTreeList parent = gt.getContainer();
            if (prevIndex < parent.getChildren().size() - 1) {
                parent.removeChild(gt);
                parent.insert(prevIndex + 1, gt);
                controller.getSgf().fireTreeStructureChanged(null);
                if (gt.getFirstNode() != null) {
                    controller.getSgf().setCurrentNode(gt.getFirstNode());
                }
            }
        });
        gameTreeMenu.getItems().add(item);
        gameTreeMenu.getItems().add(new SeparatorMenuItem());
        item = new MenuItem(Resources.getString("tree.removeTreeNode"));
        item.setOnAction(e -> {
            if (selectedGameTree != null) {
                Alert dlg = new Alert(Alert.AlertType.CONFIRMATION);
                dlg.setHeaderText(Resources.getString("tree.dialog.confirmDeleteGameTree"));
                dlg.setResizable(true);
                dlg.getDialogPane().setMinSize(200, 200);
                Optional<ButtonType> button = dlg.showAndWait();
                if (button.isPresent() && (button.get() == ButtonType.OK)) {
                    GameTree gt = selectedGameTree;
                    GameTreeList container = gt.getContainer();
                    container.removeChild(gt);
                    controller.getSgf().fireTreeStructureChanged(null);

                    // select the preceding item
                    int i = getSelectionModel().getSelectedIndex();
                    if (i > 0)
                        getSelectionModel().select(i - 1);
                }
            }
        });
        gameTreeMenu.getItems().add(item);
    }

    private void buildMoveMenu() {
        Menu menu = new Menu(Resources.getString("tree.moveAnnotation"));
        MenuItem item = new MenuItem(Resources.getString("tree.moveAnnotation.TE1"));
        item.setOnAction(e -> {
            try {
                clearMoveAnnotations();
                controller.getSgf().addPropertyToCurrentNode(new PropertyTE(1));
            } catch (IllegalPropertyException error) {
                error.printStackTrace();
            }
        });
        menu.getItems().add(item);
        item = new MenuItem(Resources.getString("tree.moveAnnotation.TE2"));
        item.setOnAction(e -> {
            try {
                clearMoveAnnotations();
                controller.getSgf().addPropertyToCurrentNode(new PropertyTE(2));
            } catch (IllegalPropertyException error) {
                error.printStackTrace();
            }
        });
        menu.getItems().add(item);
        item = new MenuItem(Resources.getString("tree.moveAnnotation.BM1"));
        item.setOnAction(e -> {
            try {
                clearMoveAnnotations();
                controller.getSgf().addPropertyToCurrentNode(new PropertyBM(1));
            } catch (IllegalPropertyException error) {
                error.printStackTrace();
            }
        });
        menu.getItems().add(item);
        item = new MenuItem(Resources.getString("tree.moveAnnotation.BM2"));
        item.setOnAction(e -> {
            try {
                clearMoveAnnotations();
                controller.getSgf().addPropertyToCurrentNode(new PropertyBM(2));
            } catch (IllegalPropertyException error) {
                error.printStackTrace();
            }
        });
        menu.getItems().add(item);
        item = new MenuItem(Resources.getString("tree.moveAnnotation.IT"));
        item.setOnAction(e -> {
            clearMoveAnnotations();
            controller.getSgf().addPropertyToCurrentNode(new PropertyIT());
        });
        menu.getItems().add(item);
        item = new MenuItem(Resources.getString("tree.moveAnnotation.DO"));
        item.setOnAction(e -> {
            clearMoveAnnotations();
            controller.getSgf().addPropertyToCurrentNode(new PropertyDO());
        });
        menu.getItems().add(item);
        item = new MenuItem(Resources.getString("tree.clear"));
        item.setOnAction(e -> clearMoveAnnotations());
        menu.getItems().add(item);
        moveNodeMenu.getItems().add(menu);

        item = new MenuItem(Resources.getString("moveNumber"));
        item.setOnAction(e -> {
            TextInputDialog dlg;
            PropertyMN mn = (PropertyMN) controller.getSgf().getCurrentNode().getProperty("MN");
            if (mn != null)
                dlg = new TextInputDialog(mn.getValueString());
            else
                dlg = new TextInputDialog();

            dlg.setTitle(Resources.getString("tree.dialog.setMoveNumber.title"));
            dlg.setHeaderText(Resources.getString("tree.dialog.setMoveNumber.headerTitle"));
            dlg.setResizable(true);
            dlg.getDialogPane().setMinSize(200, 200);

            Optional<String> result = dlg.showAndWait();
            if (result.isPresent()) {
                if (result.get().isEmpty()) {
                    clearProperty("MN");
                }
                else {
                    try {
                        int mnValue = Integer.parseInt(result.get());
                        clearProperty("MN");
                        controller.getSgf().addPropertyToCurrentNode(new PropertyMN(mnValue));
                    } catch (NumberFormatException|IllegalPropValueException e1) {
                        LOG.warning("cannot convert to moveNumber. " + e1.getMessage());
                    }
                }
            }
        });
        moveNodeMenu.getItems().add(item);
        moveNodeMenu.getItems().add(new SeparatorMenuItem());
    }

    /**
     * Removes the four move annotation properties from the cursor node; used by the clear item and
     * before a new annotation is set.
     */
    private void clearMoveAnnotations() {
        clearProperties(Arrays.asList("BM", "DO", "IT", "TE"));
    }

    /**
     * Removes the four position annotations; V and HO are cleared separately by their own actions.
     */
    private void clearNodeAnnotations() {
        clearProperties(Arrays.asList("DM", "GB", "GW", "UC"));
    }

    private void clearProperties(List<String> idents) {
        for (String ident : idents) {
            clearProperty(ident);
        }
    }

    /**
     * Calls remove only when the cursor node has the property, so an absent ident is never passed
     * to removePropertyFromCurrentNode; requires a non-null current node.
     */
    private void clearProperty(String ident) {
        if (controller.getSgf().getCurrentNode().hasProperty(ident)) {
            controller.getSgf().removePropertyFromCurrentNode(ident);
        }
    }

    /**
     * Adds the items for a node's name, position annotations, value, hotspot and timing, plus
     * delete, to the given menu. Every action works on the Sgf's current node, which the cell's
     * selection has already moved to the clicked leaf.
     */
    private void buildNodeMenu(ContextMenu menu) {
        MenuItem item = new MenuItem(Resources.getString("tree.nodeAnnotation.N"));
        menu.getItems().add(item);
        item.setOnAction(e -> {
            TextInputDialog dlg;
            // Cancel keeps N, an empty entry removes it, and any other text replaces it; with no
            // parsing step, the old N is cleared before the new PropertyN is built.
            PropertyN n = (PropertyN) controller.getSgf().getCurrentNode().getProperty("N");
            if (n != null)
                dlg = new TextInputDialog(n.getValueString());
            else
                dlg = new TextInputDialog();

            dlg.setTitle(Resources.getString("tree.dialog.setNodeName.title"));
            dlg.setHeaderText(Resources.getString("tree.dialog.setNodeName.headerTitle"));
            dlg.setResizable(true);
            dlg.getDialogPane().setMinSize(200, 200);

            Optional<String> result = dlg.showAndWait();
            if (result.isPresent()) {
                if (result.get().isEmpty()) {
                    clearProperty("N");
                }
                else {
                    try {
                        clearProperty("N");
                        controller.getSgf().addPropertyToCurrentNode(new PropertyN(result.get()));
                    } catch (IllegalPropValueException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
        // DM, GB, GW and UC exclude one another here: clearNodeAnnotations runs before each one is
        // added.
        Menu menu2 = new Menu(Resources.getString("tree.advantage"));
        item = new MenuItem(Resources.getString("tree.nodeAnnotation.DM1"));
        item.setOnAction(e -> {
            try {
                clearNodeAnnotations();
                controller.getSgf().addPropertyToCurrentNode(new PropertyDM(1));
            } catch (IllegalPropertyException error) {
                error.printStackTrace();
            }
        });
        menu2.getItems().add(item);
        item = new MenuItem(Resources.getString("tree.nodeAnnotation.DM2"));
        item.setOnAction(e -> {
            try {
                clearNodeAnnotations();
                controller.getSgf().addPropertyToCurrentNode(new PropertyDM(2));
            } catch (IllegalPropertyException error) {
                error.printStackTrace();
            }
        });
        menu2.getItems().add(item);
        item = new MenuItem(Resources.getString("tree.nodeAnnotation.GB1"));
        item.setOnAction(e -> {
            try {
                clearNodeAnnotations();
                controller.getSgf().addPropertyToCurrentNode(new PropertyGB(1));
            } catch (IllegalPropertyException error) {
                error.printStackTrace();
            }
        });
        menu2.getItems().add(item);
        item = new MenuItem(Resources.getString("tree.nodeAnnotation.GB2"));
        item.setOnAction(e -> {
            try {
                clearNodeAnnotations();
                controller.getSgf().addPropertyToCurrentNode(new PropertyGB(2));
            } catch (IllegalPropertyException error) {
                error.printStackTrace();
            }
        });
        menu2.getItems().add(item);
        item = new MenuItem(Resources.getString("tree.nodeAnnotation.GW1"));
        item.setOnAction(e -> {
            try {
                clearNodeAnnotations();
                controller.getSgf().addPropertyToCurrentNode(new PropertyGW(1));
            } catch (IllegalPropertyException error) {
                error.printStackTrace();
            }
        });
        menu2.getItems().add(item);
        item = new MenuItem(Resources.getString("tree.nodeAnnotation.GW2"));
        item.setOnAction(e -> {
            try {
                clearNodeAnnotations();
                controller.getSgf().addPropertyToCurrentNode(new PropertyGW(2));
            } catch (IllegalPropertyException error) {
                error.printStackTrace();
            }
        });
        menu2.getItems().add(item);
        item = new MenuItem(Resources.getString("tree.nodeAnnotation.UC1"));
        item.setOnAction(e -> {
            try {
                clearNodeAnnotations();
                controller.getSgf().addPropertyToCurrentNode(new PropertyUC(1));
            } catch (IllegalPropertyException error) {
                error.printStackTrace();
            }
        });
        menu2.getItems().add(item);
        item = new MenuItem(Resources.getString("tree.nodeAnnotation.UC2"));
        item.setOnAction(e -> {
            try {
                clearNodeAnnotations();
                controller.getSgf().addPropertyToCurrentNode(new PropertyUC(2));
            } catch (IllegalPropertyException error) {
                error.printStackTrace();
            }
        });
        menu2.getItems().add(item);
        item = new MenuItem(Resources.getString("tree.clear"));
        item.setOnAction(e -> clearNodeAnnotations());
        menu2.getItems().add(item);
        menu2.getItems().add(new SeparatorMenuItem());
        // The dialog is prefilled from V's real value when present. Any button the dialog returns
        // removes the existing V; a new V is written only for OK, and no result leaves V as it
        // was.
        item = new MenuItem(Resources.getString("tree.advantage.points"));
        item.setOnAction(e -> {
            PropertyV v = (PropertyV) controller.getSgf().getCurrentNode().getProperty("V");
            AdvantageDialog dlg = new AdvantageDialog();
            if (v != null)
                dlg.setAdvantage(((PropValueReal) v.getPropValue()).getRealValue());

            Optional<ButtonType> result = dlg.showAndWait();
            if (result.isPresent()) {
                clearProperty("V");
                if (result.get() == ButtonType.OK) {
                    try {
                        controller.getSgf().addPropertyToCurrentNode(new PropertyV(dlg.getAdvantage()));
                    } catch (IllegalPropertyException error) {
                        error.printStackTrace();
                    }
                }
            }
        });
        menu2.getItems().add(item);
        menu.getItems().add(menu2);
        // HO 1 and HO 2 replace each other, since each action clears HO before adding.
        menu2 = new Menu(Resources.getString("tree.nodeAnnotation.HO1"));
        item = new MenuItem(Resources.getString("tree.nodeAnnotation.HO1"));
        item.setOnAction(e -> {
            try {
                clearProperty("HO");
                controller.getSgf().addPropertyToCurrentNode(new PropertyHO(1));
            } catch (IllegalPropertyException error) {
                error.printStackTrace();
            }
        });
        menu2.getItems().add(item);
        item = new MenuItem(Resources.getString("tree.nodeAnnotation.HO2"));
        item.setOnAction(e -> {
            try {
                clearProperty("HO");
                controller.getSgf().addPropertyToCurrentNode(new PropertyHO(2));
            } catch (IllegalPropertyException error) {
                error.printStackTrace();
            }
        });
        menu2.getItems().add(item);
        item = new MenuItem(Resources.getString("tree.clear"));
        item.setOnAction(e -> clearProperty("HO"));
        menu2.getItems().add(item);
        menu.getItems().add(menu2);

        // BL and WL go through LeftTimeDialog in whole seconds; OB and OW go through a text dialog
        // that takes an integer.
        menu2 = new Menu(Resources.getString("tree.timing"));
        item = new MenuItem(Resources.getString("tree.timing.BL"));
        item.setOnAction(e -> {
            PropertyBL bl = (PropertyBL) controller.getSgf().getCurrentNode().getProperty("BL");
            LeftTimeDialog dlg = new LeftTimeDialog();
            if (bl != null)
                dlg.setTotalSeconds((int) ((PropValueReal) bl.getPropValue()).getRealValue());

            Optional<ButtonType> result = dlg.showAndWait();
            if (result.isPresent()) {
                // As with V, any returned button removes BL, and only OK adds a new one.
                clearProperty("BL");
                if (result.get() == ButtonType.OK) {
                    try {
                        controller.getSgf().addPropertyToCurrentNode(new PropertyBL(dlg.getTotalSeconds()));
                    } catch (IllegalPropertyException error) {
                        error.printStackTrace();
                    }
                }
            }
        });
        menu2.getItems().add(item);
        item = new MenuItem(Resources.getString("tree.timing.OB"));
        item.setOnAction(e -> {
            TextInputDialog dlg;
            PropertyOB ob = (PropertyOB) controller.getSgf().getCurrentNode().getProperty("OB");
            if (ob != null)
                dlg = new TextInputDialog(ob.getValueString());
            else
                dlg = new TextInputDialog();

            dlg.setTitle(Resources.getString("tree.dialog.setOB.title"));
            dlg.setHeaderText(Resources.getString("tree.dialog.setOB.headerTitle"));
            dlg.setResizable(true);
            dlg.getDialogPane().setMinSize(200, 200);

            Optional<String> result = dlg.showAndWait();
            if (result.isPresent()) {
                if (result.get().isEmpty()) {
                    clearProperty("OB");
                }
                else {
                    try {
                        // As with MN, OB is removed only after parsing, so non-numeric input
                        // keeps the existing OB.
                        int obValue = Integer.parseInt(result.get());
                        clearProperty("OB");
                        controller.getSgf().addPropertyToCurrentNode(new PropertyOB(obValue));
                    } catch (NumberFormatException | IllegalPropValueException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
        menu2.getItems().add(item);
        item = new MenuItem(Resources.getString("tree.timing.WL"));
        item.setOnAction(e -> {
            PropertyWL wl = (PropertyWL) controller.getSgf().getCurrentNode().getProperty("WL");
            LeftTimeDialog dlg = new LeftTimeDialog();
            // Same pattern as BL: truncated prefill, removal on any button, a new value only on
            // OK.
            if (wl != null)
                dlg.setTotalSeconds((int) ((PropValueReal) wl.getPropValue()).getRealValue());

            Optional<ButtonType> result = dlg.showAndWait();
            if (result.isPresent()) {
                clearProperty("WL");
                if (result.get() == ButtonType.OK) {
                    try {
                        controller.getSgf().addPropertyToCurrentNode(new PropertyWL(dlg.getTotalSeconds()));
                    } catch (IllegalPropertyException error) {
                        error.printStackTrace();
                    }
                }
            }
        });
        menu2.getItems().add(item);
        item = new MenuItem(Resources.getString("tree.timing.OW"));
        item.setOnAction(e -> {
            TextInputDialog dlg;
            PropertyOW ow = (PropertyOW) controller.getSgf().getCurrentNode().getProperty("OW");
            if (ow != null) {
                dlg = new TextInputDialog(ow.getValueString());
            } else
                dlg = new TextInputDialog();

            dlg.setTitle(Resources.getString("tree.dialog.setOW.title"));
            dlg.setHeaderText(Resources.getString("tree.dialog.setOW.headerTitle"));
            dlg.setResizable(true);
            dlg.getDialogPane().setMinSize(200, 200);

            Optional<String> result = dlg.showAndWait();
            if (result.isPresent()) {
                if (result.get().isEmpty()) {
                    clearProperty("OW");
                }
                else {
                    try {
                        // Same order as OB: the old OW is removed only after the new value is parsed.
                        int owValue = Integer.parseInt(result.get());
                        clearProperty("OW");
                        controller.getSgf().addPropertyToCurrentNode(new PropertyOW(owValue));
                    } catch (NumberFormatException | IllegalPropValueException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
        menu2.getItems().add(item);
        menu.getItems().add(menu2);
        menu.getItems().add(new SeparatorMenuItem());
        // The first node of a top-level game tree cannot be deleted, and the attempt is reported
        // through logMessage. Any other node, including the first node of a nested variation, is
        // handed to removeNode.
        item = new MenuItem(Resources.getString("delete"));
        item.setOnAction(e -> {
            Node node = controller.getSgf().getCurrentNode();
            if (node.getGameTree().isTopLevel() && node == node.getGameTree().getFirstNode()) {
                AbstractGobanController.logMessage(Resources.getString("tree.error.deleteRootNode"));
                return;
            }
            controller.getSgf().removeNode(node);
        });
        menu.getItems().add(item);
    }

    /**
     * Node labels embed coordinates, so a style change rebuilds every item rather than relabelling
     * them.
     */
    @Override
    public void coordinatesStyleChanged(CoordinatesStyle coordinatesStyle) {
        this.coordinatesStyle = coordinatesStyle;
        rebuildTree();
    }

    /**
     * Resolves the item with findItem, expands the folders above it, then selects it and scrolls
     * to it. With forceSelect false, as rebuildTree calls it, the root path is ignored;
     * nodeChanged passes true.
     */
    private void revealPath(SgfTreePath path, boolean forceSelect) {
        if (!forceSelect && ROOT_PATH.equals(path)) {
            return;
        }

        // A path with no matching item, such as a node index beyond the folder's children, returns
        // here without changing the selection.
        final TreeItem<String> item = findItem(path);
        if (item == null) {
            return;
        }

        // ensure all ancestor items are expanded
        TreeItem<String> ancestor = item.getParent();
        // Starts at the item's parent and stops once the hidden root is reached; rebuildTree
        // already expands the root itself.
        do {
            if (!ancestor.isExpanded())
                ancestor.setExpanded(true);
            ancestor = ancestor.getParent();
        } while (ancestor != getRoot());

        // Already on this path with its item selected, so re-selecting would only repeat the scroll.
        if (selectedPath != null && selectedPath.equals(path) && item == getSelectionModel().getSelectedItem()) {
            return;
        }

        // Selecting the item lets TreeNodeCell react as it does to a click. selectedPath is
        // recorded only when getRow finds a row for the item.
        if (item != getSelectionModel().getSelectedItem()) {
            try {
                getSelectionModel().select(item);
                int row = getRow(item);
                if (row >= 0) {
                    scrollTo(row);
                    selectedPath = path;
                }
            } catch (Exception e) {
                Logger.getGlobal().warning(e.getMessage() + "\n" + item + ", Parent:" + item.getParent());
            }
        }
    }

    private void expandAncestors(TreeItem<String> item) {
        TreeItem<String> ancestor = item.getParent();
        do {
            if (!ancestor.isExpanded())
                ancestor.setExpanded(true);
            ancestor = ancestor.getParent();
        } while (ancestor != getRoot());
    }

    /**
     * Walks from the root along the path's game tree indexes, counting only folder (non-leaf)
     * children at each level, then takes the node index directly among that folder's children.
     * Indexes [0, 1] with node index 2 pick the first top-level folder, its second variation
     * folder, then the third child there; leaves come first, so a node index below the node count
     * lands on a node.
     */
    private TreeItem<String> findItem(SgfTreePath path) {
        TreeItem<String> item = getRoot();

        List<Integer> indexes = path.getGameTreeIndexes();
        for (Integer idx : indexes) {
            int i = 0;
            for (TreeItem<String> child : item.getChildren()) {
                if (child.isLeaf()) {
                    continue;
                }
                if (idx == i) {
                    item = child;
                    break;
                }
                i++;
            }
        }

        // Returns null when the node index lies past the folder's last child.
        if (path.getNodeIndex() > item.getChildren().size() - 1) {
            return null;
        }

        return item.getChildren().get(path.getNodeIndex());
    }

    /**
     * Discards every item and builds a fresh root from the collection, so every folder starts
     * collapsed except those that revealPath expands along the cursor path.
     */
    private void rebuildTree() {
        var sgf = getSgf();

        if (coordinatesStyle == null || coordinatesStyle instanceof NoneCoordinates) {
            coordinatesStyle = new AlphaNumCoordinates(controller.getBoardSize().get());
        }

        var root = new TreeItem<String>("Root", new ImageView(folderIcon));
        root.setExpanded(true);
        this.setRoot(root);
        // The root is a hidden placeholder, so top-level game trees form the first visible rows;
        // editing stays off, and the cell factory is installed again on each rebuild.
        this.setShowRoot(false);
        this.setEditable(false);
        this.setCellFactory(treeView -> new TreeNodeCell());

        for (GameTree gt : sgf.getCollection()) {
            // Top-level trees start with a blank letter, an empty parent name and move number 0.
            addGameTreeItems(root, gt, ' ', "", 0);
        }

        revealPath(controller.getSgf().getCursorPath(), false);
    }

    /**
     * Builds one folder for gt, labelled by formatLabel: a leaf per node in order, then a folder
     * per child variation after all leaves, the order that findItem and countLeaves rely on.
     * moveNum is passed down, so three move nodes from 0 leave it at 3 and describeNode receives 4
     * for the variation's first move.
     */
    private void addGameTreeItems(TreeItem<String> parentItem, GameTree gt, char letter, String parentName, int moveNum) {
        TreeItem<String> treeItem;

        String l = labelFormatter.formatLabel(gt, letter, parentName);
        treeItem = new TreeItem<>(l, new ImageView(folderIcon));

        TreeItem<String> item;
        String nodeText;
        for (Node node : gt.getNodes()) {
            if (node.hasMove()) {
                moveNum += 1;
            }
            // moveNum is incremented before describeNode, so a move node receives its own number
            // and a node without a move receives the previous move's number.
            nodeText = NodeFormatter.describeNode(node, coordinatesStyle, moveNum);
            // B is tested first, so a node holding both B and W gets the black icon.
            if (node.hasProperty("B")) {
                item = new TreeItem<>(nodeText, new ImageView(blackIcon));
            } else if (node.hasProperty("W")) {
                item = new TreeItem<>(nodeText, new ImageView(whiteIcon));
            } else {
                item = new TreeItem<>(nodeText, new ImageView(descriptionIcon));
            }
            treeItem.getChildren().add(item);
        }

        int i = 0;
        for (GameTree child : gt.getChildren()) {
            char c = NodeFormatter.indexToLabel(i);
            // Children are lettered by position through indexToLabel; the name passed down is this
            // tree's parent name plus its letter, trimmed, so a top-level tree's blank letter adds
            // nothing.
            addGameTreeItems(treeItem, child, c, (parentName + letter).trim(), moveNum);
            i += 1;
        }

        // Sets the view-level context menu to the empty one; each cell sets its own menu when
        // selected.
        setContextMenu(blankMenu);

        // The folder is attached to its parent only after all of its descendants have been built.
        parentItem.getChildren().add(treeItem);
    }

    private void addNodeItem(TreeItem<String> parentItem, Node node, int moveNum) {
        TreeItem<String> nodeItem;
        String nodeText = NodeFormatter.describeNode(node, coordinatesStyle, moveNum);
        if (node.hasProperty("B")) {
            nodeItem = new TreeItem<>(nodeText, new ImageView(blackIcon));
        } else if (node.hasProperty("W")) {
            nodeItem = new TreeItem<>(nodeText, new ImageView(whiteIcon));
        } else {
            nodeItem = new TreeItem<>(nodeText, new ImageView(descriptionIcon));
        }

        parentItem.getChildren().add(nodeItem);
    }

    private Sgf getSgf() {
        return controller.getSgf();
    }

    private GameTree getSelectedGameTree() {
        return selectedGameTree;
    }

    /**
     * Turns Sgf events into view updates. Between beforeOpenNewData and parseFinished, structure
     * changes and label updates are ignored, so a load ends in a single rebuild.
     */
    final class SgfTreeSyncListener extends NoOpSgfListener {

        private boolean suppressUpdates;

        /**
         * The enclosing pane, captured once so the handlers can reach its private members.
         */
        private GameTreePane tree;

        private SgfTreeSyncListener() {
            tree = GameTreePane.this;
        }

        @Override
        public final void beforeOpenNewData() {
            suppressUpdates = true;
        }

        @Override
        public final void parseFinished() {
            suppressUpdates = false;
            tree.rebuildTree();
        }

        /**
         * Follows the cursor: the new cursor path is revealed with forceSelect true, so even the
         * root path is selected, then the label of the node the cursor left is refreshed.
         */
        @Override
        public final void nodeChanged(NodeEvent e) {
            if (e != null) {
                tree.revealPath(tree.controller.getSgf().getCursorPath(), true);

                updateNodeItem(e.getOldNode());
            }
        }

        @Override
        public final void treeStructureChanged(Node n) {
            if (!suppressUpdates) {
                // The tree menus move whole game trees and pass no node.
                if (n == null || !n.isEmpty()) {
                    tree.rebuildTree();
                }
            }
        }

        /**
         * A property change relabels only the item of the node that owns the property.
         */
        @Override
        public final void sgfPropertyChanged(PropertyEvent e) {
            Node node = e.getNode();
            updateNodeItem(node);
        }

        /**
         * Relabels one item in place: the node's SgfTreePath locates its leaf through findItem,
         * and describeNode gets the node's own getMoveNumber rather than the running count
         * addGameTreeItems carries. Nothing happens for a null node, during loading, or when no
         * item matches.
         */
        private void updateNodeItem(Node node) {
            if (node == null || suppressUpdates) {
                return;
            }

            SgfTreePath nodePath = new SgfTreePath(node);
            TreeItem<String> nodeItem = tree.findItem(nodePath);
            if (nodeItem == null) {
                return;
            }
            int moveNum = node.getMoveNumber();
            String label = NodeFormatter.describeNode(node, tree.coordinatesStyle, moveNum);
            nodeItem.setValue(label);

            var gt = node.getGameTree();
            // For the first node of a top-level tree, the enclosing folder's label is recomputed
            // too, with the blank letter and empty parent name that rebuildTree uses at the top
            // level.
            if (gt != null && gt.isTopLevel() && node == gt.getFirstNode()) {
                String l = tree.labelFormatter.formatLabel(gt, ' ', "");
                nodeItem.getParent().setValue(l);
            }
        }
    }

    /**
     * Shows each TreeItem's text and icon and, on selection, maps the item back to the model: a
     * node leaf moves the Sgf cursor and a folder sets selectedGameTree; it also picks the row's
     * context menu.
     */
    final class TreeNodeCell extends TextFieldTreeCell<String> {

        private GameTreePane tree;

        private TreeNodeCell() {
            tree = GameTreePane.this;
        }

        private void setItemText(String item, boolean empty) {
            super.updateItem(item, empty);

            if (empty || item == null) {
                setText("");
                setGraphic(null);
            } else {
                setText(getTreeItem().getValue());
                setGraphic(getTreeItem().getGraphic());
            }
        }

        /**
         * Only becoming selected triggers work; deselection just updates the superclass state.
         */
        @Override
        public final void updateSelected(boolean selected) {
            super.updateSelected(selected);

            if (!selected) {
                return;
            }

            TreeItem<String> item = getTreeItem();

            // Leaves with a non-empty label are treated as nodes; every other item goes to the
            // game tree branch.
            if (item.isLeaf() && item.getValue() != null && !item.getValue().isEmpty()) {
                // if select a node (leaf), select corresponding tree
                // select the model tree
                LinkedList<Integer> treeItemPath = new LinkedList<>();
                // Builds the path bottom-up. The leaf's own index is the node index, and each
                // higher level adds its folder's index minus the leaves in front of it. With three
                // nodes then variations A and B, B's second node gives [1], then [1, 1], then [0,
                // 1, 1] under the first top-level folder.
                TreeItem<String> lastItem = item;
                while (lastItem.getParent() != null) {
                    TreeItem<String> parent = lastItem.getParent();
                    int index = parent.getChildren().indexOf(lastItem);
                    if (treeItemPath.isEmpty()) {
                        treeItemPath.add(index);
                    } else {
                        int leafCount = countLeaves(parent);
                        treeItemPath.addFirst(index - leafCount);
                    }
                    lastItem = parent;
                }

                SgfTreePath sgfTreePath = new SgfTreePath(treeItemPath);
                // The cursor is pushed only when the path differs from the last recorded one, so
                // selecting the same row again does not move the cursor again.
                if (!sgfTreePath.equals(tree.selectedPath)) {
                    tree.selectedPath = sgfTreePath;
                    tree.controller.getSgf().setCursorPath(sgfTreePath);
                }
                // The menu is chosen from the Sgf's current node after the cursor update: a node
                // with B or W gets moveNodeMenu, any other node gets nodeMenu, and no current node
                // gets the empty menu.
                Node currentNode = tree.controller.getSgf().getCurrentNode();
                if (currentNode == null) {
                    setContextMenu(tree.blankMenu);
                } else {
                    if (currentNode.hasPropertyOfClass(PropertyB.class)
                            || currentNode.hasPropertyOfClass(PropertyW.class)) {
                        setContextMenu(tree.moveNodeMenu);
                    } else {
                        setContextMenu(tree.nodeMenu);
                    }
                }
            } else {
                // if select a node group item, select the corresponding tree
                if (item.getParent() != null) {
                    // selectedGameTree is overwritten even when resolution fails. The game tree
                    // menu appears only for a tree nested in another game tree or one with more
                    // than one variation, so a top-level tree with at most one variation gets the
                    // empty menu.
                    tree.selectedGameTree = findGameTree(item);
                    if (tree.selectedGameTree != null) {
                        if (tree.selectedGameTree.getContainer() instanceof GameTree
                                || tree.selectedGameTree.getVariationCount() > 1) {
                            setContextMenu(tree.gameTreeMenu);
                        } else {
                            setContextMenu(tree.blankMenu);
                        }
                    } else {
                        setContextMenu(tree.blankMenu);
                    }
                } else {
                    setContextMenu(tree.blankMenu);
                }
            }
        }

        /**
         * Resolves a folder item to its GameTree, turning each level's position into a variation
         * index (index minus leading leaves) and walking getChild from the collection. The second
         * variation folder under the first top-level folder gives [0, 1]. Returns null if the walk
         * reaches null or ends on something other than a GameTree. Requires the item to have a
         * parent, which updateSelected checks first.
         */
        private GameTree findGameTree(TreeItem<String> item) {
            LinkedList<Integer> treeItemPath = new LinkedList<>();
            TreeItem<String> lastItem = item;
            do {
                TreeItem<String> parent = lastItem.getParent();
                int index = parent.getChildren().indexOf(lastItem);
                int leafCount = countLeaves(parent);
                treeItemPath.addFirst(index - leafCount);
                lastItem = parent;
            } while (lastItem.getParent() != null);

            GameTreeList gt = tree.controller.getSgf().getCollection();
            for (Integer index : treeItemPath) {
                if (gt == null) break;
                gt = gt.getChild(index);
            }
            if (gt instanceof GameTree) {
                return (GameTree) gt;
            }
            return null;
        }

        // counts the node items that precede the variation items
        private static int countLeaves(TreeItem<String> parent) {
            // Stops at the first folder, so only the run of leaves at the front is counted: for
            // children [n0, n1, n2, A, B] the result is 3.
            int leaves = 0;
            for (TreeItem<String> c : parent.getChildren()) {
                if (!c.isLeaf()) {
                    break;
                }
                leaves++;
            }
            return leaves;
        }

        private void selectItemPath(TreeItem<String> item) {
            SgfTreePath sgfTreePath = buildItemPath(item);
            if (!sgfTreePath.equals(tree.selectedPath)) {
                tree.selectedPath = sgfTreePath;
                tree.controller.getSgf().setCursorPath(sgfTreePath);
            }
        }

        private SgfTreePath buildItemPath(TreeItem<String> item) {
            LinkedList<Integer> pathElements = new LinkedList<>();

            TreeItem<String> currentItem = item;
            while (currentItem.getParent() != null) {
                TreeItem<String> parent = currentItem.getParent();
                int index = parent.getChildren().indexOf(currentItem);

                if (pathElements.isEmpty()) {
                    pathElements.add(index);
                } else {
                    int leafCount = countLeaves(parent);
                    pathElements.addFirst(index - leafCount);
                }

                currentItem = parent;
            }

            return new SgfTreePath(pathElements);
        }

        /**
         * Text and icon come from the TreeItem rather than from the item string; an empty or null
         * row clears both, so a reused cell shows no stale content.
         */
        @Override
        public final void updateItem(String item, boolean empty) {
            super.updateItem(item, empty);

            if (empty || item == null) {
                setText("");
                setGraphic(null);
            } else {
                setText(getTreeItem().getValue());
                setGraphic(getTreeItem().getGraphic());
            }
        }
    }
}
