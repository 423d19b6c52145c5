/*
 * Replays a game path as a JavaFX background task. call walks the nodes from the root to the
 * target node, feeds each node that belongs to a game tree to the model manager as a growing
 * NodeList, and reports progress per node. On success the model is told that the background work
 * has finished.
 */
package net.calvavio.fujigoban2;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.concurrent.Task;

import net.calvavio.board.CancellableTask;
import net.calvavio.board.GobanModel;
import net.calvavio.board.GobanModelManager;
import net.calvavio.board.NodeList;
import net.calvavio.sgf.Node;
import net.calvavio.sgf.exception.IllegalMoveException;
import net.calvavio.sgf.exception.OutOfBoardSizeException;

/**
 * Background task replaying the nodes from the root to the given node.
 *
 */
public class ReplayTask extends Task<Integer> implements CancellableTask {

    private static final Logger logger = Logger.getLogger(ReplayTask.class.getName());
    private final GobanModelManager builder;
    private final Node node;
    private final GobanModel model;

    public ReplayTask(GobanModelManager builder, Node node, GobanModel model) {
        this.builder = builder;
        this.node = node;
        this.model = model;
    }

    /**
     * This is true after success, failure or cancellation alike, because isDone reports any
     * completion.
     */
    @Override
    public final boolean isFinished() {
        return super.isDone();
    }

    private Integer replayNodes() {
        List<Node> nodes = node.getPathFromRoot();
        double workDone = 0D;
        double max = nodes.size();
        // Each NodeList links to the previous one, so it holds the whole chain replayed so far.
        NodeList nodeList = null;
        for (Node node : nodes) {
            if (isCancelled()) {
                cancel();
                break;
            }
            try {
                if (node.getGameTree() != null) {
                    nodeList = new NodeList(nodeList, node);
                    builder.getGobanModelEvent(nodeList);
                }
                // Progress counts every node, including nodes that were skipped. With 4 nodes, the
                // second node gives 2 of 4.
                workDone++;
                updateProgress(workDone, max);
            } catch (IllegalMoveException | OutOfBoardSizeException e) {
                // A bad move or an off-board position stops the replay, and later nodes are not
                // applied.
                logger.log(Level.WARNING, null, e);
                break;
            } catch (Exception e) {
                logger.log(Level.SEVERE, null, e);
                break;
            }
        }
        // The full path length is returned even when the loop stopped early.
        return nodes.size();
    }

    @Override
    protected void succeeded() {
        // runLater defers fireBackgroundFinished to a later pass of the JavaFX thread instead of running it
        // inside the state change.
        Platform.runLater(model::fireBackgroundFinished);
    }

    @Override
    protected Integer call() throws Exception {
        return replayNodes();
    }
}
