/*
 * Supplies the replay board's collaborators, and each getter builds a fresh object: a ReplayModel
 * bound to this factory, a default SGF parser factory, an error logger tied to the controller, and
 * ReplayTask instances that replay up to a node.
 */
package net.calvavio.fujigoban2;

import net.calvavio.board.BoardFactory;
import net.calvavio.board.CancellableTask;
import net.calvavio.board.GobanModel;
import net.calvavio.board.GobanModelManager;
import net.calvavio.sgf.DefaultSgfParserFactory;
import net.calvavio.sgf.ErrorLogger;
import net.calvavio.sgf.Node;
import net.calvavio.sgf.SgfParserFactory;

/**
 * Factory of the replay model and the objects it works with.
 */
public final class ReplayModelFactory extends BoardFactory {

    private final AbstractGobanController controller;

    public ReplayModelFactory(AbstractGobanController controller) {
        this.controller = controller;
    }

    @Override
    public final GobanModel getGobanModel() {
        return new ReplayModel(this);
    }

    /**
     * createTask delegates here, so both routes yield the same kind of ReplayTask.
     */
    public static ReplayTask newReplayTask(GobanModelManager builder,
            Node node, GobanModel model) {
        return new ReplayTask(builder, node, model);
    }

    @Override
    public final SgfParserFactory getParserFactory() {
        return new DefaultSgfParserFactory();
    }

    /**
     * A new handler wrapping the controller is made on every call.
     */
    @Override
    public final ErrorLogger getErrorLogger() {
        return new ExceptionHandlerJavaFX(controller);
    }

    @Override
    public final CancellableTask createTask(GobanModelManager builder, Node node, GobanModel model) {
        return newReplayTask(builder, node, model);
    }

}
