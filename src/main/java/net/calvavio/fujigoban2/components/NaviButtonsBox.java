/*
 * Builds the board navigation controls as two rows of image buttons, each row a TilePane with the
 * same style class. The first row steps backward (previous node, fast rewind, first node, previous
 * variation, previous comment) and the second steps forward through the same kinds of step. Each
 * button only forwards its click to the matching method of the NodeNavigator passed in, so all
 * navigation logic lives there.
 */
package net.calvavio.fujigoban2.components;

import javafx.scene.control.Button;
import javafx.scene.layout.TilePane;
import javafx.scene.layout.VBox;

import net.calvavio.board.BoardControls;
import net.calvavio.board.NodeNavigator;

public final class NaviButtonsBox extends VBox {

    private final static String TILE_STYLE_CLASS = "navi-buttons-tile";

    public NaviButtonsBox(final NodeNavigator nodeHandler) {
        super();
        setId("naviButtons");

        // Pixel size folded into every icon name: "navi/prevNode" + 24 gives navi/prevNode24.png,
        // so an image of that name must exist for each button.
        final int sizeWidth = 24;

        /* Navi buttons set #1 */
        TilePane tile;
        (tile = new TilePane()).getStyleClass().add(TILE_STYLE_CLASS);

        // One array serves both rows. This works because addAll puts the current buttons into the
        // tile's children, so filling the array slots again for the second row leaves the first
        // row intact.
        final Button[] naviBtns = new Button[5];
        naviBtns[0] = BoardControls.createButton(
                null,
                "navi/prevNode" + sizeWidth + ".png",
                null,
                event -> nodeHandler.prevNode());
        naviBtns[1] = BoardControls.createButton(
                null,
                "navi/fastRewind" + sizeWidth + ".png",
                null,
                event -> nodeHandler.fastRewind());
        naviBtns[2] = BoardControls.createButton(
                null,
                "navi/firstNode" + sizeWidth + ".png",
                null,
                event -> nodeHandler.firstNode());
        naviBtns[3] = BoardControls.createButton(
                null,
                "navi/prevVariation" + sizeWidth + ".png",
                null,
                event -> nodeHandler.prevVariation());
        naviBtns[4] = BoardControls.createButton(
                null,
                "navi/prevComment" + sizeWidth + ".png",
                null,
                event -> nodeHandler.prevComment());
        tile.getChildren().addAll(naviBtns);

        this.getChildren().add(tile);

        /* Navi buttons set #2 */
        (tile = new TilePane()).getStyleClass().add(TILE_STYLE_CLASS);
        naviBtns[0] = BoardControls.createButton(
                null,
                "navi/nextNode" + sizeWidth + ".png",
                null,
                event -> nodeHandler.nextNode());
        naviBtns[1] = BoardControls.createButton(
                null,
                "navi/fastForward" + sizeWidth + ".png",
                null,
                event -> nodeHandler.fastForward());
        naviBtns[2] = BoardControls.createButton(
                null,
                "navi/lastNodeOfMainTree" + sizeWidth + ".png",
                null,
                event -> nodeHandler.lastNodeOfMainTree());
        naviBtns[3] = BoardControls.createButton(
                null,
                "navi/nextVariation" + sizeWidth + ".png",
                null,
                event -> nodeHandler.nextVariation());
        naviBtns[4] = BoardControls.createButton(
                null,
                "navi/nextComment" + sizeWidth + ".png",
                null,
                event -> nodeHandler.nextComment());
        tile.getChildren().addAll(naviBtns);
        this.getChildren().add(tile);
    }

}
