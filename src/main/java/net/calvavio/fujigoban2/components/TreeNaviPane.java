/*
 * Lays out a BorderPane with a game-tree pane in the centre and navigation buttons, driven by the
 * controller's board view, at the bottom. Optional match buttons are placed centred at the top
 * when given.
 */
package net.calvavio.fujigoban2.components;

import javafx.geometry.Pos;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;

import net.calvavio.fujigoban2.AbstractGobanController;

/**
 * ゲームツリーとボタン類をまとめた BorderPane.
 *
 */
public final class TreeNaviPane extends BorderPane {

    /**
     * @param ctrl
     *            コントローラ
     * @param matchButtons
     *            上部に置くボタン類. null ならば置かない
     */
    public TreeNaviPane(AbstractGobanController ctrl,
                        Region matchButtons) {
        super();

        // The id lets stylesheets and lookups find this pane.
        setId("treeNaviPane");

        setCenter(new GameTreePane(ctrl));
        setBottom(new NaviButtonsBox(ctrl.getBoardView()));

        // With null, the top region stays empty.
        if (matchButtons != null) {
            setTop(matchButtons);
            BorderPane.setAlignment(matchButtons, Pos.CENTER);
        }

    }

}
