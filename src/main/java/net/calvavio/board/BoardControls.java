package net.calvavio.board;

import java.util.LinkedHashSet;
import java.util.Set;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;

import net.calvavio.fujigoban2.Resources;
import net.calvavio.sgf.Node;
import net.calvavio.sgf.property.PointMarkup;
import net.calvavio.sgf.property.Property;
import net.calvavio.sgf.property.PropertyDD;

/**
 * Collects the markups to show on the board and creates image buttons.
 */
public class BoardControls {
    private boolean doubleDashEnabled;
    private Set<PropertyDD> doubleDashes;

    /**
     * DD collection is enabled when parseDD is true.
     */
    public BoardControls(boolean parseDD) {
        this.doubleDashEnabled = parseDD;
        this.doubleDashes = new LinkedHashSet<>();
    }

    /**
     * Collects the markups of {@code nodes.last()} other than DD and, when
     * enabled, the DD markups still in effect along the nodes.
     */
    public final synchronized Set<PointMarkup> collectMarkups(NodeList nodes) {
        Set<PointMarkup> markups = new LinkedHashSet<>();
        for (Property<?> p : nodes.last()) {
            // DD is excluded here because it is collected along the whole node list instead.
            if (p instanceof PointMarkup && !(p instanceof PropertyDD)) {
                PointMarkup mp = (PointMarkup)p.copy();
                markups.add(mp);
            }
        }
        if (doubleDashEnabled) {
            collectDoubleDashes(nodes);
            for (PropertyDD dd : doubleDashes) markups.add((PointMarkup)dd.copy());
        }
        return markups;
    }

    /**
     * Walks the nodes in order. The LinkedHashSet keeps first-seen order and drops duplicates.
     */
    private void collectDoubleDashes(NodeList nodes) {
        doubleDashes.clear();
        for (Node node : nodes) {
            PropertyDD dd = (PropertyDD) node.getPropertyByClass(PropertyDD.class);
            if (dd != null) {
                // When this is true, DD collected from earlier nodes is dropped, so only DD from
                // this node onward remains.
                if (dd.isEmpty()) {
                    doubleDashes.clear();
                } else {
                    doubleDashes.add(dd);
                }
            }
        }
    }

    public final void clearDoubleDashes() {
        if (doubleDashEnabled) doubleDashes.clear();
    }

    /**
     * Leaves DD disabled and the set null. Every use of the set is behind doubleDashEnabled.
     */
    public BoardControls() {
    }

    /**
     * 指定された条件に基づいて標準的なボタンを生成し, 画像ボタンにする
     * @param text 使われない
     * @param imageFilename イメージのファイル名
     * @param tooltipKey ボタンのチップヘルプのキー
     * @param handler アクションのイベントハンドラ (null にすることも可能)
     * @return コンパクトなイメージボタン
     */
    public static Button createButton(String text, String imageFilename, String tooltipKey,
        EventHandler<ActionEvent> handler) {
        final Button button = new Button();
        // A null or empty key or file name means no tooltip or no graphic.
        if (tooltipKey != null && !tooltipKey.isEmpty()) {
            button.setTooltip(new Tooltip(Resources.getString(tooltipKey)));
        }
        if (imageFilename != null && !imageFilename.isEmpty()) {
            button.setGraphic(new ImageView(Resources.loadImage(imageFilename)));
        }
        // Without a handler the button does nothing when pressed.
        if (handler != null) {
            button.setOnAction(handler);
        }
        return button;
    }

    /**
     * 指定された条件に基づいてToggleButtonを生成し, 画像ボタンにする
     * @param text 使われない
     * @param imageFilename イメージのファイル名
     * @param tooltipKey ボタンのチップヘルプのキー
     * @return コンパクトなイメージボタン
     */
    public static ToggleButton createToggleButton(String text, String imageFilename, String tooltipKey) {
        // Unlike createButton, no handler is attached.
        final ToggleButton button = new ToggleButton();
        if (tooltipKey != null && !tooltipKey.isEmpty()) {
            button.setTooltip(new Tooltip(Resources.getString(tooltipKey)));
        }
        if (imageFilename != null && !imageFilename.isEmpty()) {
            button.setGraphic(new ImageView(Resources.loadImage(imageFilename)));
        }
        return button;
    }
}
