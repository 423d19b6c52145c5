/*
 * Reviews each target node in turn on a background Task: it takes the lock, sends the node's
 * position, submits the review command and blocks for its answer, then calls generateMove. A
 * successful answer is posted as log on the FX thread and, when it carries a played stone, is
 * taken back with undo or, without undo support, clear_board. A failed answer or an exception in
 * any node ends the task with a null result; an exception outside the loop fails it. The listener
 * added at the start is removed in succeeded, cancelled and failed.
 */
package net.calvavio.fujigoban2.computer;

import java.io.IOException;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.concurrent.Task;

import net.calvavio.fujigoban2.fxml_controller.ReviewController;
import net.calvavio.gtp.GtpData;
import net.calvavio.gtp.Vertex;
import net.calvavio.sgf.Node;

public class ReviewService extends AbstractReviewService {
    public ReviewService(ReviewController controller) {
        super(controller);
    }

    @Override
    protected Task<GtpData> createTask() {
        return new Task<GtpData>() {
            @Override
            protected GtpData call() throws Exception {
                return runReview();
            }

            private GtpData runReview() throws Exception {
                try {
                    addListener();
                    updateProgress(0, 100);

                    for (Node node : getTargetNodes()) {
                        // Cancellation is checked only between nodes; a node already submitted
                        // runs to its end.
                        if (isCancelled()) {
                            return null;
                        }
                        try {
                            acquireLock();

                            setCurrentNode(node);
                            sendCurrentPosition();

                            GtpData data = getEngine().submitCommand(getCommand()).get();

                            generateMove();

                            // A null response counts as failure and goes to reportFailure.
                            if (data.getResponse() != null && data.getResponse().isSuccess()) {
                                Platform.runLater(() ->
                                    getHintHandler().setLog(buildRequest(data)));

                                Vertex lastVertex = data.getResponse().getVertex();
                                // Pass and resign are left alone, so only a played stone triggers
                                // undo or clear_board.
                                if (lastVertex != null && !lastVertex.isPass() && !lastVertex.isResign()) {
                                    if (isUndoSupported()) {
                                        getEngine().submit("undo").get();
                                    } else {
                                        getEngine().clearBoard().get();
                                    }
                                }
                            } else {
                                reportFailure(data.getCommand(), data.getResponse());
                                return null;
                            }
                        } catch (Exception e) {
                            // Returning null here ends the task normally, so succeeded runs, not
                            // failed.
                            Logger.getGlobal().warning(e.getMessage());
                            return null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new IOException(e);
                }
                return null;
            }
        };
    }

    @Override
    protected void succeeded() {
        super.succeeded();
        removeListener();
    }

    @Override
    protected void cancelled() {
        super.cancelled();
        removeListener();
    }

    @Override
    protected void failed() {
        super.failed();
        removeListener();
    }
}
