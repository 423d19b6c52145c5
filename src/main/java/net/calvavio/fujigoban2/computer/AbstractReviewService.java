/*
 * Hint service for reviewing a list of SGF nodes, tied to a ReviewController that is shut down
 * when the service succeeds, is cancelled or fails. It holds the nodes to review and the thinking
 * time, which is kept as ready-made time arguments for position replays.
 */
package net.calvavio.fujigoban2.computer;

import java.util.List;

import net.calvavio.fujigoban2.fxml_controller.ReviewController;
import net.calvavio.fujigoban2.gtp.log.CandidateFX;
import net.calvavio.fujigoban2.gtp.log.CandidateListFX;
import net.calvavio.fujigoban2.gtp.log.CandidateFactoryFX;
import net.calvavio.sgf.Node;

/**
 * 検討用のヒントサービス.
 *
 */
public abstract class AbstractReviewService extends
        AbstractHintService<CandidateListFX, CandidateFX> {

    private ReviewController controller;

    /**
     * The defaults match: 5 seconds and "0 5 1". setSeconds keeps both in step.
     */
    private int seconds = 5;

    // 検討対象のノード一覧
    private List<Node> targetNodes;

    private String analysisArgs = "0 5 1";

    public AbstractReviewService(final ReviewController ctrl) {
        super(ctrl.getEngine(), ctrl.getHintHandler(), CandidateFactoryFX.getInstance());
        controller = ctrl;
    }

    @Override
    protected void succeeded() {
        // Unlike the other two handlers, this one does not call the base succeeded.
        controller.shutdown();
    }

    @Override
    protected void cancelled() {
        controller.shutdown();
        super.cancelled();
    }

    @Override
    protected void failed() {
        controller.shutdown();
        super.failed();
    }

    /**
     * 思考時間の引数を返す.
     */
    @Override
    protected final String getAnalysisArgs() {
        return analysisArgs;
    }

    /**
     * setSeconds(10) gives "0 10 1"; no range is checked.
     */
    public final void setSeconds(final int second) {
        this.seconds = second;
        this.analysisArgs = new StringBuilder().append("0 ").append(second).append(" 1")
                .toString();
    }

    final int getSeconds() {
        return seconds;
    }

    final ReviewController getController() {
        return controller;
    }

    final List<Node> getTargetNodes() {
        return targetNodes;
    }

    public final void setLines(List<Node> targetNodes) {
        // Stores the caller's list itself, so later changes to that list are seen here.
        this.targetNodes = targetNodes;
    }
}
