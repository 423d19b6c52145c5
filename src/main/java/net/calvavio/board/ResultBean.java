/*
 * Holds the outcome of a game as a set of independent boolean flags plus a float score, and fires
 * a bound-property event through one shared PropertyChangeSupport whenever a setter changes a
 * value. Each setter reads the old value, assigns the new one, then fires under the matching PROP_
 * constant, so listeners see the old and new values after the field has already changed. No setter
 * clears any other flag, so keeping combinations such as blackWin and whiteWin consistent is left
 * to the caller.
 */
package net.calvavio.board;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * Container for game result with convenience methods.
 *
 */
public class ResultBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Built with this bean as the event source; every setter and both listener helpers go through
     * this one instance.
     */
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * The result flags all default to false, and score defaults to 0, until a setter is called.
     */
    private boolean blackWin;
    public static final String PROP_BLACK_WIN = "blackWin";

    private boolean whiteWin;
    public static final String PROP_WHITE_WIN = "whiteWin";

    private boolean jigo;
    public static final String PROP_JIGO = "jigo";

    private boolean unknown;
    public static final String PROP_UNKNOWN = "unknown";

    private boolean resultVoid;
    public static final String PROP_RESULT_VOID = "resultVoid";

    /**
     * Score is carried apart from the win flags; setting it does not set winByScore or either
     * winner.
     */
    private float score;
    public static final String PROP_SCORE = "score";

    private boolean winByResignation;
    public static final String PROP_WIN_BY_RESIGNATION = "winByResignation";

    private boolean winOnTime;
    public static final String PROP_WIN_ON_TIME = "winOnTime";

    private boolean winByForfeit;
    public static final String PROP_WIN_BY_FORFEIT = "winByForfeit";

    private boolean winByScore;
    public static final String PROP_WIN_BY_SCORE = "winByScore";

    /**
     * True when the result is a counted score: the program's final_score counts it, as the
     * computer board reports it.
     */
    public final boolean isByProgram() {
        // Returns the same field as isWinByScore, so the two getters always agree.
        return winByScore;
    }

    public final boolean isWinByScore() {
        return winByScore;
    }

    public final void setWinByScore(final boolean winByScore) {
        // The old value is captured before assignment so the event can carry both the old and new
        // values.
        final boolean oldWinByScore = this.winByScore;
        this.winByScore = winByScore;
        // PropertyChangeSupport fires nothing when old and new are equal.
        changeSupport.firePropertyChange(PROP_WIN_BY_SCORE, oldWinByScore, winByScore);
    }

    public final boolean isWinByForfeit() {
        return winByForfeit;
    }

    public final void setWinByForfeit(final boolean winByForfeit) {
        // Same pattern as every other setter: capture, assign, then fire under this property's
        // name.
        final boolean oldWinByForfeit = this.winByForfeit;
        this.winByForfeit = winByForfeit;
        changeSupport.firePropertyChange(PROP_WIN_BY_FORFEIT, oldWinByForfeit, winByForfeit);
    }

    public final boolean isWinOnTime() {
        return winOnTime;
    }

    public final void setWinOnTime(final boolean winOnTime) {
        final boolean oldWinOnTime = this.winOnTime;
        this.winOnTime = winOnTime;
        changeSupport.firePropertyChange(PROP_WIN_ON_TIME, oldWinOnTime, winOnTime);
    }

    public final boolean isWinByResignation() {
        return winByResignation;
    }

    public final void setWinByResignation(final boolean winByResignation) {
        final boolean oldWinByResignation = this.winByResignation;
        this.winByResignation = winByResignation;
        changeSupport.firePropertyChange(PROP_WIN_BY_RESIGNATION, oldWinByResignation,
                winByResignation);
    }

    public final float getScore() {
        return score;
    }

    public final void setScore(final float score) {
        // The floats are boxed to Float, so this call uses the Object overload of
        // firePropertyChange instead of the boolean one used by the other setters.
        final float oldScore = this.score;
        this.score = score;
        changeSupport.firePropertyChange(PROP_SCORE, oldScore, score);
    }

    public final boolean isResultVoid() {
        return resultVoid;
    }

    public final void setResultVoid(final boolean resultVoid) {
        final boolean oldResultVoid = this.resultVoid;
        this.resultVoid = resultVoid;
        changeSupport.firePropertyChange(PROP_RESULT_VOID, oldResultVoid, resultVoid);
    }

    public final boolean isUnknown() {
        return unknown;
    }

    public final void setUnknown(final boolean unknown) {
        final boolean oldUnknown = this.unknown;
        this.unknown = unknown;
        changeSupport.firePropertyChange(PROP_UNKNOWN, oldUnknown, unknown);
    }

    public final boolean isBlackWin() {
        return blackWin;
    }

    // CHECKSTYLE:OFF
    public final void setBlackWin(final boolean blackWin) {
        // Setting blackWin leaves whiteWin and jigo as they were; nothing here keeps the flags
        // mutually exclusive.
        final boolean oldBlackWin = this.blackWin;
        this.blackWin = blackWin;
        changeSupport.firePropertyChange(PROP_BLACK_WIN, oldBlackWin, blackWin);
    }

    public final boolean isWhiteWin() {
        return whiteWin;
    }

    public final void setWhiteWin(final boolean whiteWin) {
        final boolean oldWhiteWin = this.whiteWin;
        this.whiteWin = whiteWin;
        changeSupport.firePropertyChange(PROP_WHITE_WIN, oldWhiteWin, whiteWin);
    }

    public final boolean isJigo() {
        return jigo;
    }

    public final void setJigo(final boolean jigo) {
        // Jigo is its own flag and does not reset blackWin or whiteWin.
        final boolean oldJigo = this.jigo;
        this.jigo = jigo;
        changeSupport.firePropertyChange(PROP_JIGO, oldJigo, jigo);
    }

    // CHECKSTYLE:ON
    private void addChangeListener(final PropertyChangeListener listener) {
        // A listener added here receives events from every setter, told apart by the PROP_ name on
        // each event.
        changeSupport.addPropertyChangeListener(listener);
    }

    private void removeChangeListener(final PropertyChangeListener listener) {
        // Removes a listener added through addChangeListener, so it no longer gets events from the
        // setters.
        changeSupport.removePropertyChangeListener(listener);
    }

}
