package net.calvavio.fujigoban2.computer;

import javafx.scene.input.MouseEvent;

import net.calvavio.fujigoban2.components.CommentTextArea;

public class ComputerCommentTextArea extends CommentTextArea {

    private final ComputerGobanController controller;

    public ComputerCommentTextArea(ComputerGobanController ctrl) {
        super(ctrl);
        this.controller = ctrl;
    }

    /**
     * Ignores the click while the controller's isGameActive() reports true.
     */
    @Override
    protected void handleMouseClick(MouseEvent e) {
        // isGameActive() runs on every click, so its effects happen even when the click is passed
        // on.
        if (!controller.isGameActive()) {super.handleMouseClick(e);}
    }
}
