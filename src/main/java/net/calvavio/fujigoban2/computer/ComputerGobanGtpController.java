/*
 * Links a match controller to a ComputerGobanController, which subclasses reach through
 * getGobanController, and turns message keys into text through Resources.
 */
package net.calvavio.fujigoban2.computer;

import java.util.concurrent.ExecutionException;

import net.calvavio.fujigoban2.Resources;
import net.calvavio.gtp.AbstractMatchController;
import net.calvavio.gtp.GtpCommand;
import net.calvavio.gtp.GtpResponse;
import net.calvavio.gtp.MatchController;

public class ComputerGobanGtpController extends AbstractMatchController implements MatchController {

    private final ComputerGobanController controller;

    public ComputerGobanGtpController(ComputerGobanController computerGobanCtrl) {
        controller = computerGobanCtrl;
    }

    public final ComputerGobanController getGobanController() {
        return controller;
    }

    /**
     * Left empty, so GTP responses are ignored here; ComputerGobanGtpGenMoveAnalyzerController
     * overrides it to handle analyzing genmove replies.
     */
    @Override
    protected void onResponse(GtpCommand cmd, GtpResponse resp) throws ExecutionException {
    }

    @Override
    protected final String localize(String key) {
        return Resources.getString(key);
    }
}
