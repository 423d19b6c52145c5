/*
 * Base for hint services that ask a GTP engine for candidate moves at a chosen SGF node. Callers
 * set the node with setCurrentNode. sendCurrentPosition then brings the engine to that position:
 * it sends just the new move when the engine supports undo and the node directly follows the last
 * applied one, and otherwise clears the board and replays from the start. lastAppliedNode records
 * what the engine holds and is the node buildRequest attaches to results. Failure or cancellation
 * disables the hint handler. A one-permit semaphore is offered to keep callers from working at the
 * same time.
 */
package net.calvavio.fujigoban2.computer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import net.calvavio.fujigoban2.Goban;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.gtp.GameRecordBuilder;
import net.calvavio.gtp.GtpCommand;
import net.calvavio.gtp.GtpData;
import net.calvavio.gtp.GtpExecutionException;
import net.calvavio.gtp.GtpResponse;
import net.calvavio.gtp.engine.GtpComputerEngine;
import net.calvavio.gtp.log.Candidate;
import net.calvavio.gtp.log.Log;
import net.calvavio.gtp.log.LogFactory;
import net.calvavio.sgf.Node;
import net.calvavio.sgf.Sgf;

/**
 * 候補手取得サービス.
 *
 */
public abstract class AbstractHintService<L extends Log<C>, C extends Candidate>
        extends GenMoveService<L, C> {

    /**
     * Source of the SGF data, and the switch that failed and cancelled turn off.
     */
    private final HintHandler<L> hintHandler;

    // 同時アクセスしないように
    private final Semaphore lock = new Semaphore(1);

    /**
     * Node requested by the caller; it can differ from the node the engine holds.
     */
    private Node currentNode;
    /**
     * Node whose position was last queued for the engine; compared with currentNode to choose
     * between sending nothing new, one move or a full replay.
     */
    private Node lastAppliedNode;

    // エンジンが undo に対応しているか否か (未確認ならば null)
    private Boolean undoSupported;

    // エンジンに送る前のコマンド
    private final List<GtpCommand> pendingCommands = new ArrayList<GtpCommand>();

    public AbstractHintService(final GtpComputerEngine engine,
                               final HintHandler<L> helper, final LogFactory<L, C> factory) {
        super(engine, factory);
        hintHandler = helper;
    }

    /**
     * 現在のノードの局面をエンジンに反映する.
     *
     * @throws GtpExecutionException
     *             エンジンのコマンドが失敗した場合
     */
    protected final void sendCurrentPosition() throws GtpExecutionException {
        if (currentNode != null) {
            // Same node and an undo-capable engine means no new commands, though anything still
            // queued is sent below. Without undo, even an unchanged node is replayed.
            if (currentNode == lastAppliedNode && isUndoSupported()) {
                // カレントノードが変更されておらず, undo に対応している
                // -> 何もしない
            } else {
                final Node target = currentNode;
                // Sets the black-turn flag from the SGF for the target node; the replay branch
                // replaces it with the turn after the replay.
                setBlack(getSgf().canPlayWhite(target));
                final ResumeHelper helper = new ResumeHelper();
                helper.setBoardSize(getSgf().getBoardSize());
                // Only the direct next node counts: moving two nodes forward, moving back, or
                // moving to a sibling causes a replay.
                if (isUndoSupported() && lastAppliedNode != null
                        && lastAppliedNode.getNextNode() == target) {
                    // 前回反映した局面から1手だけ進んだ -> その手だけ送る
                    helper.appendMove(target);
                } else {
                    // undo 対応でない場合あるいは複数手進めた場合 -> 頭から replay
                    helper.setTimeSettings(getAnalysisArgs());
                    // Replay order: time settings, board setup with size and komi, clear, then the
                    // moves up to the target.
                    helper.setup(getSgf().getBoardSize(), getSgf().getKomi());
                    helper.clearBoard();
                    helper.replay(isBlackTurn(), getSgf().getBoardSize(), target);
                    // replay 後の手番に合わせる
                    setBlack(helper.isBlackToMove());
                    // Drops commands queued earlier, since the replay rebuilds the whole position.
                    pendingCommands.clear();
                }
                // In the one-move case, earlier pending commands are kept, so they are sent ahead
                // of the new move.
                pendingCommands.addAll(helper.getCommands());
                // Recorded before execution. If executeAll throws, the list is not cleared, and
                // the same commands go out again on the next call.
                lastAppliedNode = target;
            }
        }
        if (!pendingCommands.isEmpty()) {
            getEngine().executeAll(pendingCommands);
            pendingCommands.clear();
        }
    }

    /**
     * 現在のノードの局面を反映するコマンドを組み立てる.
     */
    @SuppressWarnings("unused")
    private void rebuildHints() {
        if (currentNode == null) {
            return;
        }

        if (currentNode == lastAppliedNode && isUndoSupported()) {
            // カレントノードが変更されておらず, undo に対応している
            // -> 何もしない
            return;
        }

        final Node target = currentNode;
        setBlack(getSgf().canPlayWhite(target));
        final ResumeHelper helper = new ResumeHelper();
        helper.setBoardSize(getSgf().getBoardSize());
        if (isUndoSupported() && lastAppliedNode != null && lastAppliedNode.getNextNode() == target) {
            // 前回反映した局面から1手だけ進んだ -> その手だけ送る
            helper.appendMove(target);
        } else {
            // undo 対応でない場合あるいは複数手進めた場合 -> 頭から replay
            helper.setTimeSettings(getAnalysisArgs());
            helper.setup(getSgf().getBoardSize(), getSgf().getKomi());
            helper.clearBoard();
            helper.replay(isBlackTurn(), getSgf().getBoardSize(), target);
            // replay 後の手番に合わせる
            setBlack(helper.isBlackToMove());
        }
        // Unlike sendCurrentPosition, the queue is emptied in both branches, and nothing is sent
        // here.
        pendingCommands.clear();
        pendingCommands.addAll(helper.getCommands());
        lastAppliedNode = currentNode;
    }

    /**
     * Combines the engine's data with the current turn flag, the last log and the engine name.
     */
    protected final GameRecordBuilder<L> buildRequest(final GtpData data) {
        // Uses the node last applied to the engine, which is the node actually analysed.
        return new GameRecordBuilder<L>().setData(data).setBlack(isBlackTurn())
                .setLog(getLastLog()).setEngineName(getEngineName())
                .setNode(lastAppliedNode);
    }

    /**
     * キャンセルされた場合はヒント表示を無効化する.
     */
    @Override
    protected void cancelled() {
        super.cancelled();

        // Logs the command through the global logger, then disables hints.
        Logger.getGlobal().warning(getCommand() + " cancelled");

        hintHandler.setEnabled(false);
    }

    /**
     * エンジンに name コマンドを送り, 応答を待つ.
     */
    protected final void pingEngine() {
        // Skipped when no engine is set or it has stopped. A timeout or error is only printed, so
        // this method throws no GTP error.
        if (getEngine() != null && getEngine().isRunning()) {
            try {
                // 3秒でタイムアウト
                getEngine().executeRawWithTimeout("name", 3, TimeUnit.SECONDS);
            } catch (final GtpExecutionException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 失敗した場合はヒント表示を無効化し, 警告を表示する.
     */
    @Override
    protected void failed() {
        // The hint handler is turned off for every failure, before deciding whether to warn.
        super.failed();
        Logger.getGlobal().warning(getCommand() + " failed");
        getException().printStackTrace();

        hintHandler.setEnabled(false);

        // 割り込みによる失敗は警告しない
        if (getException() instanceof InterruptedException
                || getException().getCause() instanceof InterruptedException) {
            // An InterruptedException, either directly or as the immediate cause, ends here
            // without a warning dialog; one nested deeper still shows the warning.
            return;
        }

        Goban.showWarning(Resources.getString("comp.command.failed"), getException());
    }

    /**
     * Shows a warning with the command and the engine's response appended to the resource text.
     */
    static void reportFailure(final GtpCommand cmd,
                              final GtpResponse resp) {
        Goban.showWarning(Resources.getString("comp.command.failed") + " " + cmd
                + " -> " + resp);
    }

    /**
     * Time-setting arguments sent when the position is replayed from scratch.
     */
    protected abstract String getAnalysisArgs();

    protected final HintHandler<L> getHintHandler() {
        return hintHandler;
    }

    protected final Sgf getSgf() {
        return hintHandler.getSgf();
    }

    protected final boolean isUndoSupported() {
        // Asks the engine once; the answer, even a false one, is cached for the life of the
        // service.
        if (undoSupported == null) {
            undoSupported = getEngine().supportsCommand("undo");
        }
        return undoSupported;
    }

    protected final Node getCurrentNode() {
        return currentNode;
    }

    /**
     * 次に解析する局面のノードを設定する.
     *
     * @param node
     *            対象ノード
     */
    public final void setCurrentNode(final Node node) {
        // Only stores the node; the engine changes on the next sendCurrentPosition.
        currentNode = node;
    }

    /**
     * ロックを取得する.
     */
    public final void acquireLock() {
        try {
            // One permit: a second acquire blocks until release, and the same thread acquiring
            // twice blocks as well.
            lock.acquire();
        } catch (final InterruptedException e) {
            // Not holding the lock: the interrupt is kept and the caller stops.
            Thread.currentThread().interrupt();
            throw new CancellationException("Interrupted while waiting for the lock.");
        }
    }

    /**
     * ロックを解放する.
     */
    public final void releaseLock() {
        // Must be paired with one earlier acquire; an extra release adds a permit and lets two
        // holders in at once.
        lock.release();
    }
}
