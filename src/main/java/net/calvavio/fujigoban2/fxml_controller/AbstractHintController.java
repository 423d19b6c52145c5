/*
 * Base for controllers that show engine hints. It holds the hint handler, the GTP engine and the
 * GTP observer, while subclasses supply the hint service. The engine should be set before the
 * observer, because setting the observer builds the candidate table columns from the engine type.
 */
package net.calvavio.fujigoban2.fxml_controller;

import net.calvavio.fujigoban2.computer.AbstractHintService;
import net.calvavio.fujigoban2.computer.ComputerGobanGtpObserver;
import net.calvavio.fujigoban2.computer.HintHandler;
import net.calvavio.gtp.engine.GtpComputerEngine;
import net.calvavio.gtp.engine.KataGoEngine;
import net.calvavio.gtp.engine.RemoteEngine;
import net.calvavio.gtp.log.Candidate;
import net.calvavio.gtp.log.Log;
import net.calvavio.sgf.Sgf;

public abstract class AbstractHintController<L extends Log<C>, C extends Candidate> {
    private HintHandler<L> mHintHandler;
    private GtpComputerEngine mEngine;
    private ComputerGobanGtpObserver mGtpObserver;

    public HintHandler<L> getHintHandler() {
        return mHintHandler;
    }

    public void setHintHandler(HintHandler<L> handler) {
        mHintHandler = handler;
    }

    /**
     * Only disables the hint handler; the engine and service are left as they are.
     */
    public void shutdown() {
        if (mHintHandler != null) {
            mHintHandler.setEnabled(false);
        }
    }

    public GtpComputerEngine getEngine() {
        return mEngine;
    }

    public void setEngine(GtpComputerEngine engine) {
        mEngine = engine;
    }

    public Sgf getSgf() {
        // Throws NullPointerException if no hint handler has been set.
        return mHintHandler.getSgf();
    }

    /**
     * Releases the service lock once an update has finished; does nothing while the subclass
     * returns no service.
     */
    public void onUpdateValueFinished() {
        if (getService() != null) {
            getService().releaseLock();
        }

    }

    protected boolean isKataGo() {
        // && binds tighter than ||, so any KataGoEngine counts, and a RemoteEngine counts only
        // when its name starts with "KataGo".
        return getEngine() instanceof KataGoEngine || getEngine() instanceof RemoteEngine && getEngine().getName().startsWith("KataGo");
    }

    protected abstract AbstractHintService<L, C> getService();

    public ComputerGobanGtpObserver getGtpObserver() {
        return mGtpObserver;
    }

    public void setGtpObserver(ComputerGobanGtpObserver gtpObserver) {
        // Requires a non-null observer. The columns follow the engine present at this call and are
        // not rebuilt when the engine changes later.
        mGtpObserver = gtpObserver;
        mGtpObserver.getCandidatesTable()
            .buildColumns(isKataGo());
    }
}
