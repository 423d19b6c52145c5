package net.calvavio.fujigoban2;

import java.util.logging.Logger;

import net.calvavio.board.BaseGobanModel;
import net.calvavio.board.BoardComponentFactory;
import net.calvavio.sgf.GameTree;
import net.calvavio.sgf.Node;

/**
 * Replay model, rebuilds the board in a background task by replaying the
 * nodes up to the last node of the main line.
 *
 */
public class ReplayModel extends BaseGobanModel {

    private static final Logger logger = Logger.getLogger(ReplayModel.class.getName());
    private ReplayTask replayTask;

    public ReplayModel(BoardComponentFactory factory) {
        super(factory);
    }

    @Override
    public final void initBoard() {
        // Cancels any replay still running before a new one is started.
        refreshView();
        Node lastNode = null;
        // Follows getChild(0) until it returns null. lastNode ends as the last node of the final tree
        // reached. If the collection holds no tree, no task is started.
        GameTree root = getSgf().getCollection().getChild(0);
        while (root != null) {
            lastNode = root.getLastNode();
            root = root.getChild(0);
        }
        if (lastNode != null) {
            replayTask = getReplayModelFactory().newReplayTask(getModelManager(),
                    lastNode, this);
            TaskExecutor.submit(replayTask);
        }
    }

    @Override
    protected final void refreshView() {
        if (replayTask != null && !replayTask.isFinished()) {
            logger.info("cancel previous background task");
            replayTask.cancel(true);
        }
    }

    private ReplayModelFactory getReplayModelFactory() {
        // This assumes the model was built by ReplayModelFactory. Any other factory fails here
        // with ClassCastException.
        return (ReplayModelFactory) super.getFactory();
    }

    @Override
    protected final BoardComponentFactory getFactory() {
        // This narrows the factory with the same cast, so it fails the same way for any other
        // factory type.
        return (ReplayModelFactory) super.getFactory();
    }

}
