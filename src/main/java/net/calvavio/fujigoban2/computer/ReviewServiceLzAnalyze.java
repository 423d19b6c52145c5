/*
 * Reviews target nodes with a streaming analyze command; the task loop and an engine listener hand
 * each node over through the lock. For each node the loop takes the lock, records the node as
 * lockedNode, sends the position, records it as lastNode, submits the analyze command without
 * waiting and sleeps. The listener takes the first matching info line, parses candidates and, on
 * the FX thread, draws them or plays the top one, then releases the lock so the next acquireLock
 * can pass. When the service ends, each end hook waits briefly for the last command, removes the
 * listener and pings the engine.
 */
package net.calvavio.fujigoban2.computer;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.concurrent.Task;

import net.calvavio.fujigoban2.fxml_controller.ReviewController;
import net.calvavio.fujigoban2.gtp.log.CandidateFX;
import net.calvavio.fujigoban2.gtp.log.CandidateFactoryFX;
import net.calvavio.fujigoban2.gtp.log.CandidateListFX;
import net.calvavio.gtp.GtpCommand;
import net.calvavio.gtp.GtpData;
import net.calvavio.gtp.Vertex;
import net.calvavio.gtp.engine.EmptyEngineListener;
import net.calvavio.gtp.log.LogParser;
import net.calvavio.gtp.log.LogParserLzAnalyze2;
import net.calvavio.sgf.Node;
import net.calvavio.sgf.property.value.IllegalPropValueException;

public class ReviewServiceLzAnalyze extends AbstractReviewService {
    /**
     * A single instance, so the object added in the task is the same one removed in the end hooks.
     */
    private final MyAnalyzeListener analyzeListener = new MyAnalyzeListener();
    /**
     * Future of the latest analyze command; each node overwrites it, so the end hooks wait only
     * for the last one.
     */
    private Future<GtpData> pendingCommand;
    /**
     * Read by onRead to tie an info line to a node; it is set only after the position has been
     * sent.
     */
    private Node lastNode;
    // ロックを取って結果を待っているノード (最初の info 行で null に戻す)
    private volatile Node lockedNode;

    public ReviewServiceLzAnalyze(ReviewController controller) {
        super(controller);
    }

    @Override
    protected LogParser<CandidateListFX, CandidateFX> createLogParser() {
        return new LogParserLzAnalyze2<>(CandidateFactoryFX.getInstance());
    }

    @Override
    protected Task<GtpData> createTask() {
        return new Task<GtpData>() {
            @Override
            protected GtpData call() throws Exception {
                return runAnalysis();
            }

            private GtpData runAnalysis() throws Exception {
                try {
                    getEngine().addListener(analyzeListener);

                    for (Node node : getTargetNodes()) {
                        if (isCancelled()) {
                            break;
                        }
                        try {
                            acquireLock();
                            // Set before the position is sent while lastNode is set after it, so
                            // info lines read in between see lastNode != lockedNode and are
                            // dropped.
                            lockedNode = node;

                            setCurrentNode(node);
                            sendCurrentPosition();

                            lastNode = node;
                            GtpCommand command = getCommand();
                            // Not waited on: info lines keep streaming while the thread sleeps,
                            // and the next node's acquireLock blocks until onRead has released the
                            // lock for this node.
                            pendingCommand = getEngine().submitCommand(command);

                            try {
                                // Waits getSeconds() seconds per node, e.g. 3 gives 3000 ms. An
                                // interrupt is only printed and the loop goes on.
                                Thread.sleep(getSeconds() * 1000L); // interval をミリ秒にしたものたけ待つ
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            Logger.getGlobal().warning(e.getMessage());
                            // If onRead has already cleared lockedNode, the FX runnable owns the
                            // release, so the loop releases only when that has not happened.
                            if (lockedNode == node) {
                                lockedNode = null;
                                releaseLock();
                            }
                            break;
                        }
                    }
                    // Blocks until the last node's result has been handled on the FX thread, or
                    // the lock was freed after an error, so the task cannot succeed before the
                    // final display.
                    acquireLock();
                    releaseLock();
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
        awaitPendingCommand();
        removeAnalyzeListener();
        pingEngine();
    }

    @Override
    protected void failed() {
        super.failed();
        awaitPendingCommand();
        removeAnalyzeListener();
        pingEngine();
    }

    @Override
    protected void cancelled() {
        super.cancelled();
        awaitPendingCommand();
        removeAnalyzeListener();
        pingEngine();
    }

    private void awaitPendingCommand() {
        try {
            if (pendingCommand != null) {
                // Waits at most 3 seconds; a timeout, interrupt or execution failure is only
                // printed, and listener removal and ping still follow.
                pendingCommand.get(3, TimeUnit.SECONDS);
            }
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            e.printStackTrace();
        }
    }

    private void removeAnalyzeListener() {
        if (getEngine() != null) {
            getEngine().removeListener(analyzeListener);
        }
    }

    /**
     * Package-private hook overridden by ReviewServiceKataAnalyze; also passed to writeLog as the
     * command label.
     */
    String getAnalyzeCommandName() {
        return "lz-analyze";
    }

    @Override
    protected GtpCommand getCommand() {
        // lz-analyze counts interval in centiseconds, e.g. getSeconds() of 3 gives "lz-analyze
        // interval 300", one info line every 3 s.
        final int interval = this.getSeconds() * 100;
        final String commandLine = this.getAnalyzeCommandName() + " interval " + interval;

        return GtpCommand.parse(commandLine);
    }

    private class MyAnalyzeListener extends EmptyEngineListener {
        /**
         * Alias of the enclosing service, used by every callback below.
         */
        private ReviewServiceLzAnalyze controller = ReviewServiceLzAnalyze.this;

        /**
         * {@inheritDoc}
         */
        @Override
        public void onRead(String line) {
            if (!line.startsWith("info")) {
                return;
            }
            // Only info lines read while the engine's command counter equals its last response id
            // are used; others are dropped before they can touch lockedNode or the lock.
            if (controller.getEngine().getCommandCounter() != controller.getEngine().getLastResponseId()) {
                Logger.getGlobal().warning("Command ID not match: " + controller.getEngine().getCommandCounter() + "(command) != " + controller.getEngine().getLastResponseId() + "(response)");
                return;
            }

            // Captures lastNode now so the FX runnable uses the node current when this line was
            // read. Only the first line for the node the loop waits on is taken (one release per
            // acquire); later lines of that node and lines of the node before are dropped.
            final Node node = lastNode;
            if (node != lockedNode) {
                return;
            }
            // Clearing it hands the release to the FX runnable below and makes the loop's error
            // path skip its own release.
            lockedNode = null;

            // The parser gets the raw line and the current game's board size before takeLog builds
            // the candidate list for the side isBlackTurn reports.
            controller.getLogParser().logError(line);
            controller.getLogParser().setBoardSize(controller.getSgf().getBoardSize());

            CandidateListFX logFX = controller.getLogParser().takeLog(controller.isBlackTurn());

            Platform.runLater(() -> {
                final ComputerGobanGtpObserver obs = controller.getController().getGtpObserver();
                // With isGameActive the top candidate is played; otherwise candidates are
                // drawn. An unparsable move is printed and skipped, but log, status and lock
                // release still run.
                if (obs.isGameActive() && !logFX.getCandidates().isEmpty()) {
                    try {
                        String nextMove = logFX.getSortedCandidates().first().getNextMove();
                        Vertex fxNextMove = Vertex.parse(nextMove);
                        obs.appendMove(fxNextMove, controller.isBlackTurn(), node);
                    } catch (IllegalPropValueException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The reviewed node also becomes the game's current node, so the board follows
                    // the review.
                    obs.markCandidates(node, logFX.getSortedCandidates());
                    controller.getSgf().setCurrentNode(node);
                }
                obs.writeLog(node, logFX, controller.getEngineName(), controller.getAnalyzeCommandName());

                obs.showCandidates(controller.isBlackTurn(), node, logFX, null);

                // Runs last on the FX thread, so the task loop moves on only after this node's
                // candidates are drawn or played.
                releaseLock();
            });
        }
    }
}
