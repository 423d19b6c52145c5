/*
 * Hint service for pondering whose lifecycle ends are tied to a PonderController: success,
 * cancellation and failure each shut the controller down. The engine and hint handler come from
 * that controller, and candidates are built with the shared FX candidate factory. Its time
 * arguments choose the thinking time according to whether the engine supports undo.
 */
package net.calvavio.fujigoban2.computer;

import net.calvavio.fujigoban2.fxml_controller.PonderController;
import net.calvavio.fujigoban2.gtp.log.CandidateFactoryFX;
import net.calvavio.fujigoban2.gtp.log.CandidateFX;
import net.calvavio.fujigoban2.gtp.log.CandidateListFX;

/**
 * ponder 用のヒントサービス.
 *
 */
public abstract class AbstractPonderService extends
        AbstractHintService<CandidateListFX, CandidateFX> {

    private PonderController controller;

    // undo に対応していない場合の思考秒数 (最低1秒)
    private int thinkingSeconds;

    // undo に対応している場合の思考秒数
    private int thinkingTime = 3;

    public AbstractPonderService(final PonderController ctrl) {
        super(ctrl.getEngine(), ctrl.getHintHandler(), CandidateFactoryFX.getInstance());
        controller = ctrl;
    }

    @Override
    protected void succeeded() {
        // The controller is shut down before the base handler runs. In failed the order is
        // reversed, so the base class disables hints and warns first.
        controller.shutdown();
        super.succeeded();
    }

    @Override
    protected void cancelled() {
        controller.shutdown();
        super.cancelled();
    }

    @Override
    protected void failed() {
        super.failed();
        controller.shutdown();
    }

    @Override
    protected final String getAnalysisArgs() {
        // undo に対応しているか否かで思考秒数を切り替える
        final boolean supportClear = isUndoSupported();
        // With undo support the fixed 3 gives "0 3 1"; without it, a thinkingSeconds of 0 is
        // raised to 1, giving "0 1 1".
        final boolean usesGmpTimeArg = supportClear;
        final int timeToThink = usesGmpTimeArg ? thinkingTime : Math.max(1,
                thinkingSeconds);
        return new StringBuilder().append("0 ").append(timeToThink).append(" 1")
                .toString();
    }

    private void setThinkingTime(int thinkingTime) {
        this.thinkingTime = thinkingTime;
    }

    public final int getThinkingSeconds() {
        return thinkingSeconds;
    }

    public final void setThinkingSeconds(final int sec) {
        this.thinkingSeconds = sec;
    }

    protected final PonderController getController() {
        return controller;
    }

    /**
     * An interrupt is printed and swallowed; since sleep clears the interrupt status when it
     * throws, callers cannot see it afterwards.
     */
    protected static void sleepQuietly(final long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
