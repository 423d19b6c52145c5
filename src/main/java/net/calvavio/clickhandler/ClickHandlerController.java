package net.calvavio.clickhandler;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import net.calvavio.board.BoardListenerAdapter;
import net.calvavio.board.GobanModel;
import net.calvavio.board.GobanModelEvent;
import net.calvavio.sgf.Node;
import net.calvavio.sgf.property.PropertyB;
import net.calvavio.sgf.property.PropertyW;

/**
 * クリックハンドラーの状態を管理するコントローラー。
 * 
 *
 */
public class ClickHandlerController {
    /** Black turn property */
    public static final String PROP_BLACK_TURN = "blackTurn"; //$NON-NLS-1$
    /** White turn property */
    public static final String PROP_WHITE_TURN = "whiteTurn"; //$NON-NLS-1$
    /** Read only property */
    public static final String PROP_READ_ONLY = "readOnly"; //$NON-NLS-1$
    /** Add variation property */
    public static final String PROP_ADD_VARIATION = "addVariation"; //$NON-NLS-1$
    /** Insert mode property */
    public static final String PROP_INSERT_MODE = "insertMode"; //$NON-NLS-1$
    /** Allow illegal move property */
    public static final String PROP_ALLOW_ILLEGAL_MOVE = "allowIllegalMove"; //$NON-NLS-1$
    /** Triangle property */
    public static final String PROP_TR = "TR"; //$NON-NLS-1$
    /** Square property */
    public static final String PROP_SQ = "SQ"; //$NON-NLS-1$
    /** Mark property */
    public static final String PROP_MA = "MA"; //$NON-NLS-1$
    /** Circle property */
    public static final String PROP_CR = "CR"; //$NON-NLS-1$
    /** Add black property */
    public static final String PROP_ADD_BLACK = "addBlack"; //$NON-NLS-1$
    /** Add white property */
    public static final String PROP_ADD_WHITE = "addWhite"; //$NON-NLS-1$
    /** Add empty property */
    public static final String PROP_ADD_EMPTY = "addEmpty"; //$NON-NLS-1$
    /** Label uppercase property */
    public static final String PROP_LABEL_UC = "labelUC"; //$NON-NLS-1$
    /** Label lowercase property */
    public static final String PROP_LABEL_LC = "labelLC"; //$NON-NLS-1$
    /** Label hiragana property */
    public static final String PROP_LABEL_HIRAGANA = "labelHiragana"; //$NON-NLS-1$
    /** Label iroha property */
    public static final String PROP_LABEL_IROHA = "labelIroha"; //$NON-NLS-1$
    /** Label free text property */
    public static final String PROP_LABEL_FREE_TEXT = "labelFreeText"; //$NON-NLS-1$
    /** Free text property */
    public static final String PROP_FREE_TEXT = "freeText"; //$NON-NLS-1$
    /** Label property */
    public static final String PROP_LB = "LB"; //$NON-NLS-1$
    /** Territory black property */
    public static final String PROP_TB = "TB"; //$NON-NLS-1$
    /** Territory white property */
    public static final String PROP_TW = "TW"; //$NON-NLS-1$
    /** Dame property */
    public static final String PROP_DD = "DD"; //$NON-NLS-1$
    /** Line property */
    public static final String PROP_LN = "LN"; //$NON-NLS-1$
    /** Arrow property */
    public static final String PROP_AR = "AR"; //$NON-NLS-1$
    /** Clear property */
    public static final String PROP_CLEAR = "clear"; //$NON-NLS-1$

    /** Property change support for notifying listeners */
    private PropertyChangeSupport changeSupport;
    /** Handler for black moves */
    private BlackMoveHandler blackHandler;
    /** Handler for white moves */
    private WhiteMoveHandler whiteHandler;
    /** Handler for read-only mode */
    private ReadOnlyHandler readOnlyHandler;
    /** Current active click handler */
    private ClickHandler clickHandler;
    /** Whether variations can be added to the game tree */
    private boolean addVariationMode;
    /** Current free text for labels */
    private String freeText;
    /** Handler for label placement */
    private LabelHandler labelHandler;

    /**
     * Creates a new ClickHandlerController for the given model.
     *
     * @param model the game model
     */
    public ClickHandlerController(GobanModel model) {
        // New controllers start in black-turn mode, with variations added rather than inserted.
        // The two move handlers and the read-only handler are created once and reused. Most other
        // modes build a fresh handler each time they are selected, so nothing set on one carries
        // over.
        this.addVariationMode = true;
        this.freeText = ""; //$NON-NLS-1$
        this.blackHandler = new BlackMoveHandler();
        this.whiteHandler = new WhiteMoveHandler();
        this.readOnlyHandler = new ReadOnlyHandler();
        this.clickHandler = this.blackHandler;

        this.changeSupport = new PropertyChangeSupport(this);
        // Only the black and white move handlers get the model; handlers created later for other
        // modes do not receive it here.
        model.addListener(new TurnSyncListener());
        this.blackHandler.setModel(model);
        this.whiteHandler.setModel(model);

        // All label modes share this handler, so its type and free text persist between
        // selections. Its label type stays unset until one of the label setters runs.
        this.labelHandler = new LabelHandler();
    }

    /**
     * Listener that synchronises the turn state with the current game tree position.
     * Updates black/white turn based on the current node and its next node.
     */
    final class TurnSyncListener extends BoardListenerAdapter {
        @Override
        public final void onGobanModelEventChanged(GobanModelEvent evt) {
            // A missing event, board state or node leaves the turn as it is.
            if (evt == null) {
                return;
            }

            if (evt.getGobanState() == null) {
                return;
            }
            Node node = evt.getNode();

            if (node == null) {
                return;
            }

            // Turns are synchronised only while a move handler is active; annotation, label and
            // read-only modes are never replaced by navigation.
            if (ClickHandlerController.this.isBlackTurn() || ClickHandlerController.this.isWhiteTurn()) {
                // A node holding a black move makes it white's turn, and a white move makes it
                // black's.
                if (node.hasPropertyOfClass(PropertyB.class)) {
                    ClickHandlerController.this.setWhiteTurn(true);
                } else if (node.hasPropertyOfClass(PropertyW.class)) {
                    ClickHandlerController.this.setBlackTurn(true);
                } else if (node.getNextNode() != null) {
                    node = node.getNextNode();
                    if (node.hasPropertyOfClass(PropertyB.class)) {
                        ClickHandlerController.this.setBlackTurn(true);
                    } else if (node.hasPropertyOfClass(PropertyW.class)) {
                        ClickHandlerController.this.setWhiteTurn(true);
                    }
                }
            }
        }
    }

    /**
     * Adds a listener for property change events.
     *
     * @param listener the listener to add
     */
    public final void addChangeListener(PropertyChangeListener listener) {
        // Listeners receive every mode and option change fired below. PropertyChangeSupport skips
        // an event whose old and new values are equal, so reselecting an active mode notifies
        // nobody.
        this.changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Removes a listener for property change events.
     *
     * @param listener the listener to remove
     */
    private void removeChangeListener(PropertyChangeListener listener) {
        this.changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Returns the currently active click handler.
     *
     * @return the current click handler
     */
    public final ClickHandler getClickHandler() {
        return this.clickHandler;
    }

    /**
     * Sets the active click handler.
     *
     * @param newHandler the new click handler
     */
    public final void setClickHandler(ClickHandler newHandler) {
        // Switches the handler directly without firing any property change, so listeners are not
        // told about the new mode.
        this.clickHandler = newHandler;
    }

    /**
     * Returns the currently active click handler.
     *
     * @return the current click handler
     */
    private ClickHandler getCurrentHandler() {
        return this.clickHandler;
    }

    /**
     * Checks if the clear mode is active.
     *
     * @return true if in clear/remove mark mode
     */
    private boolean isClear() {
        return this.clickHandler instanceof RemoveMarkHandler;
    }

    /**
     * Activates the clear/remove mark mode.
     *
     * @param enable ignored; the mode is always activated
     */
    public final void setClear(boolean enable) {
        boolean oldValue = this.clickHandler instanceof RemoveMarkHandler;
        // Each activation installs a new instance, even when this mode is already active; the
        // other annotation and add-stone setters below follow the same pattern.
        this.clickHandler = new RemoveMarkHandler();
        this.changeSupport.firePropertyChange(PROP_CLEAR, oldValue, true);
    }

    /**
     * Checks if the arrow annotation mode is active.
     *
     * @return true if in arrow annotation mode
     */
    public final boolean isArrow() {
        return this.clickHandler instanceof ArrowHandler;
    }

    /**
     * Activates the arrow annotation mode.
     *
     * @param enable ignored; the mode is always activated
     */
    public final void setArrow(boolean enable) {
        boolean oldValue = this.isArrow();
        this.clickHandler = new ArrowHandler();
        this.changeSupport.firePropertyChange(PROP_AR, oldValue, true);
    }

    /**
     * Checks if the line annotation mode is active.
     *
     * @return true if in line annotation mode
     */
    public final boolean isLine() {
        return this.clickHandler instanceof LineHandler;
    }

    /**
     * Activates the line annotation mode.
     *
     * @param enable ignored; the mode is always activated
     */
    public final void setLine(boolean enable) {
        boolean oldValue = this.isLine();
        this.clickHandler = new LineHandler();
        this.changeSupport.firePropertyChange(PROP_LN, oldValue, true);
    }

    /**
     * Checks if the dame (neutral point) annotation mode is active.
     *
     * @return true if in dame annotation mode
     */
    private boolean isDame() {
        return this.clickHandler instanceof DameHandler;
    }

    /**
     * Activates the dame annotation mode.
     *
     * @param enable ignored; the mode is always activated
     */
    public final void setDame(boolean enable) {
        boolean oldValue = this.clickHandler instanceof DameHandler;
        this.clickHandler = new DameHandler();
        this.changeSupport.firePropertyChange(PROP_DD, oldValue, true);
    }

    /**
     * Checks if the mode is set to mark white territory.
     *
     * @return true if in white territory marking mode
     */
    private boolean isTerritoryWhite() {
        return this.clickHandler instanceof TerritoryWhiteHandler;
    }

    /**
     * Activates the white territory marking mode.
     *
     * @param enable ignored; the mode is always activated
     */
    public final void setTerritoryWhite(boolean enable) {
        boolean oldValue = this.clickHandler instanceof TerritoryWhiteHandler;
        this.clickHandler = new TerritoryWhiteHandler();
        this.changeSupport.firePropertyChange(PROP_TW, oldValue, true);
    }

    /**
     * Checks if the mode is set to mark black territory.
     *
     * @return true if in black territory marking mode
     */
    private boolean isTerritoryBlack() {
        return this.clickHandler instanceof TerritoryBlackHandler;
    }

    /**
     * Activates the black territory marking mode.
     *
     * @param enable ignored; the mode is always activated
     */
    public final void setTerritoryBlack(boolean enable) {
        boolean oldValue = this.clickHandler instanceof TerritoryBlackHandler;
        this.clickHandler = new TerritoryBlackHandler();
        this.changeSupport.firePropertyChange(PROP_TB, oldValue, true);
    }

    /**
     * Checks if the label mode is active.
     *
     * @return true if in label placement mode
     */
    private boolean isLabel() {
        return this.clickHandler instanceof LabelHandler;
    }

    /**
     * Activates the label placement mode.
     *
     * @param enable ignored; the mode is always activated
     */
    private void setLabelMode(boolean enable) {
        boolean oldValue = this.clickHandler instanceof LabelHandler;
        // Reuses the shared label handler instead of creating one, so the chosen label type and
        // free text survive leaving and re-entering label mode.
        this.clickHandler = this.labelHandler;
        // Fires only when entering label mode from another mode. Switching between label types
        // leaves this value true on both sides, so nothing is fired.
        this.changeSupport.firePropertyChange(PROP_LB, oldValue, true);
    }

    /**
     * Returns the current free text label.
     *
     * @return the free text
     */
    private String getFreeText() {
        return this.freeText;
    }

    /**
     * Sets the free text label.
     *
     * @param newFreeText the new free text
     */
    public final void setFreeText(String newFreeText) {
        String oldFreeText = this.freeText;

        this.freeText = newFreeText;
        // Pushed to the label handler at once, so an active free-text mode uses the new text on
        // the next click without being reselected.
        this.labelHandler.setFreeText(this.freeText);
        this.changeSupport.firePropertyChange(PROP_FREE_TEXT, oldFreeText, newFreeText);
    }

    /**
     * Checks if the free text label mode is active.
     *
     * @return true if in free text label mode
     */
    private boolean isFreeTextLabel() {
        return (this.clickHandler instanceof LabelHandler && this.labelHandler.getLabelType() == LabelType.FREE_TEXT);
    }

    /**
     * Activates the free text label mode.
     *
     * @param enable ignored; the mode is always activated
     */
    public final void setFreeTextLabel(boolean enable) {
        // The old value is read before setLabelMode switches the handler; reading it afterwards
        // would always report label mode.
        boolean oldValue = this.clickHandler instanceof LabelHandler && this.labelHandler.getLabelType() == LabelType.FREE_TEXT;

        // The handler is switched first, which fires PROP_LB, and only then given its type.
        // PROP_LB listeners therefore run before the type has changed.
        this.setLabelMode(true);
        this.labelHandler.setLabelType(LabelType.FREE_TEXT);
        this.labelHandler.setFreeText(this.freeText);
        this.changeSupport.firePropertyChange(PROP_LABEL_FREE_TEXT, oldValue, true);
    }

    /**
     * Checks if the hiragana label mode is active.
     *
     * @return true if in hiragana label mode
     */
    private boolean isHiraganaLabel() {
        return (this.clickHandler instanceof LabelHandler && this.labelHandler.getLabelType() == LabelType.HIRAGANA);
    }

    /**
     * Activates the hiragana label mode.
     *
     * @param enable ignored; the mode is always activated
     */
    public final void setHiraganaLabel(boolean enable) {
        boolean oldValue = this.clickHandler instanceof LabelHandler && this.labelHandler.getLabelType() == LabelType.HIRAGANA;

        this.setLabelMode(true);
        this.labelHandler.setLabelType(LabelType.HIRAGANA);
        this.changeSupport.firePropertyChange(PROP_LABEL_HIRAGANA, oldValue, true);
    }

    /**
     * Checks if the iroha label mode is active.
     *
     * @return true if in iroha label mode
     */
    private boolean isIrohaLabel() {
        return (this.clickHandler instanceof LabelHandler && this.labelHandler.getLabelType() == LabelType.IROHA);
    }

    /**
     * Activates the iroha label mode.
     *
     * @param enable ignored; the mode is always activated
     */
    public final void setIrohaLabel(boolean enable) {
        boolean oldValue = this.clickHandler instanceof LabelHandler && this.labelHandler.getLabelType() == LabelType.IROHA;

        this.setLabelMode(true);
        this.labelHandler.setLabelType(LabelType.IROHA);
        this.changeSupport.firePropertyChange(PROP_LABEL_IROHA, oldValue, true);
    }

    /**
     * Checks if the lowercase letter label mode is active.
     *
     * @return true if in lowercase letter label mode
     */
    private boolean isLowercaseLabel() {
        return (this.clickHandler instanceof LabelHandler && this.labelHandler.getLabelType() == LabelType.LOWERCASE);
    }

    /**
     * Activates the lowercase letter label mode.
     *
     * @param enable ignored; the mode is always activated
     */
    public final void setLowercaseLabel(boolean enable) {
        boolean oldValue = this.clickHandler instanceof LabelHandler && this.labelHandler.getLabelType() == LabelType.LOWERCASE;

        this.setLabelMode(true);
        this.labelHandler.setLabelType(LabelType.LOWERCASE);
        this.changeSupport.firePropertyChange(PROP_LABEL_LC, oldValue, true);
    }

    /**
     * Checks if the uppercase letter label mode is active.
     *
     * @return true if in uppercase letter label mode
     */
    private boolean isUppercaseLabel() {
        return (this.clickHandler instanceof LabelHandler && this.labelHandler.getLabelType() == LabelType.UPPERCASE);
    }

    /**
     * Activates the uppercase letter label mode.
     *
     * @param enable ignored; the mode is always activated
     */
    public final void setUppercaseLabel(boolean enable) {
        boolean oldValue = this.clickHandler instanceof LabelHandler && this.labelHandler.getLabelType() == LabelType.UPPERCASE;

        this.setLabelMode(true);
        this.labelHandler.setLabelType(LabelType.UPPERCASE);
        this.changeSupport.firePropertyChange(PROP_LABEL_UC, oldValue, true);
    }

    /**
     * Checks if the add empty point mode is active.
     *
     * @return true if in add empty point mode
     */
    private boolean isAddEmpty() {
        return this.clickHandler instanceof AddEmptyHandler;
    }

    /**
     * Activates the add empty point mode.
     *
     * @param enable ignored; the mode is always activated
     */
    public final void setAddEmpty(boolean enable) {
        boolean oldValue = this.clickHandler instanceof AddEmptyHandler;
        this.clickHandler = new AddEmptyHandler();
        this.changeSupport.firePropertyChange(PROP_ADD_EMPTY, oldValue, true);
    }

    /**
     * Checks if the add white stone mode is active.
     *
     * @return true if in add white stone mode
     */
    public final boolean isAddWhite() {
        return this.clickHandler instanceof AddWhiteHandler;
    }

    /**
     * Activates the add white stone mode.
     *
     * @param enable ignored; the mode is always activated
     */
    public final void setAddWhite(boolean enable) {
        boolean oldValue = this.isAddWhite();
        this.clickHandler = new AddWhiteHandler();
        this.changeSupport.firePropertyChange(PROP_ADD_WHITE, oldValue, true);
    }

    /**
     * Checks if the add black stone mode is active.
     *
     * @return true if in add black stone mode
     */
    public final boolean isAddBlack() {
        return this.clickHandler instanceof AddBlackHandler;
    }

    /**
     * Activates the add black stone mode.
     *
     * @param enable ignored; the mode is always activated
     */
    public final void setAddBlack(boolean enable) {
        boolean oldValue = this.isAddBlack();
        this.clickHandler = new AddBlackHandler();
        this.changeSupport.firePropertyChange(PROP_ADD_BLACK, oldValue, true);
    }

    /**
     * Checks if the circle annotation mode is active.
     *
     * @return true if in circle annotation mode
     */
    private boolean isCircle() {
        return this.clickHandler instanceof CircleHandler;
    }

    /**
     * Activates the circle annotation mode.
     *
     * @param enable ignored; the mode is always activated
     */
    public final void setCircle(boolean enable) {
        boolean oldValue = this.clickHandler instanceof CircleHandler;
        this.clickHandler = new CircleHandler();
        this.changeSupport.firePropertyChange(PROP_CR, oldValue, true);
    }

    /**
     * Checks if the mark annotation mode is active.
     *
     * @return true if in mark annotation mode
     */
    private boolean isMark() {
        return this.clickHandler instanceof MarkHandler2;
    }

    /**
     * Activates the mark annotation mode.
     *
     * @param enable ignored; the mode is always activated
     */
    public final void setMark(boolean enable) {
        boolean oldValue = this.clickHandler instanceof MarkHandler2;
        this.clickHandler = new MarkHandler2();
        this.changeSupport.firePropertyChange(PROP_MA, oldValue, true);
    }

    /**
     * Checks if the square annotation mode is active.
     *
     * @return true if in square annotation mode
     */
    private boolean isSquare() {
        return this.clickHandler instanceof SquareHandler;
    }

    /**
     * Activates the square annotation mode.
     *
     * @param enable ignored; the mode is always activated
     */
    public final void setSquare(boolean enable) {
        boolean oldValue = this.clickHandler instanceof SquareHandler;
        this.clickHandler = new SquareHandler();
        this.changeSupport.firePropertyChange(PROP_SQ, oldValue, true);
    }

    /**
     * Checks if the triangle annotation mode is active.
     *
     * @return true if in triangle annotation mode
     */
    private boolean isTriangle() {
        return this.clickHandler instanceof TriangleHandler;
    }

    /**
     * Activates the triangle annotation mode.
     *
     * @param enable ignored; the mode is always activated
     */
    public final void setTriangle(boolean enable) {
        boolean oldValue = this.clickHandler instanceof TriangleHandler;
        this.clickHandler = new TriangleHandler();
        this.changeSupport.firePropertyChange(PROP_TR, oldValue, true);
    }

    /**
     * Checks if illegal moves are allowed.
     *
     * @return true if illegal moves are allowed
     */
    private boolean isAllowIllegalMove() {
        return this.blackHandler.isAllowIllegalMove();
    }

    /**
     * Sets whether illegal moves are allowed.
     *
     * @param enable true to allow illegal moves
     */
    public final void setAllowIllegalMove(boolean enable) {
        // Black and white handlers are always set together, so reading the black one is enough for
        // the old value.
        boolean oldValue = this.blackHandler.isAllowIllegalMove();
        this.blackHandler.setAllowIllegalMove(enable);
        this.whiteHandler.setAllowIllegalMove(enable);
        this.changeSupport.firePropertyChange(PROP_ALLOW_ILLEGAL_MOVE, oldValue, enable);
    }

    /**
     * Checks if variations can be added to the game tree.
     *
     * @return true if new variations can be added
     */
    public final boolean isAddVariation() {
        return this.addVariationMode;
    }

    /**
     * Sets whether variations can be added to the game tree.
     * When false, moves are inserted into existing variations.
     *
     * @param enable true to allow adding new variations
     */
    public final void setAddVariation(boolean enable) {
        boolean oldVariation = this.addVariationMode;
        this.addVariationMode = enable;
        this.changeSupport.firePropertyChange(PROP_ADD_VARIATION, oldVariation, enable);
        // Insert mode is the inverse of add-variation mode, so both properties are fired with
        // negated values. For example, disabling variations fires addVariation true to false and
        // insertMode false to true.
        this.changeSupport.firePropertyChange(PROP_INSERT_MODE, !oldVariation, !enable);
    }

    /**
     * Checks if the mode is set to insert moves into existing variations.
     *
     * @return true if in insert mode (not adding new variations)
     */
    private boolean isInsertMode() {
        return !this.addVariationMode;
    }

    /**
     * Sets whether to insert moves into existing variations.
     *
     * @param enable true to insert moves into existing variations
     */
    private void setInsertMode(boolean enable) {
        this.setAddVariation(!enable);
    }

    /**
     * Checks if the board is in read-only mode.
     *
     * @return true if in read-only mode
     */
    public final boolean isReadOnly() {
        return this.clickHandler instanceof ReadOnlyHandler;
    }

    /**
     * Sets the board to read-only mode. Clicks will have no effect.
     *
     * @param enable ignored; read-only mode is always activated
     */
    public final void setReadOnly(boolean enable) {
        this.clickHandler = this.readOnlyHandler;
        // The old value is fixed at false, so this event reaches listeners on every call, even
        // when read-only mode is already active.
        this.changeSupport.firePropertyChange(PROP_READ_ONLY, false, true);
    }

    /**
     * Enables clicks on the board, leaving read-only mode for a move handler, or disables them.
     *
     * @param enable true to enable clicks
     */
    public final void setEnabled(boolean enable) {
        if (!enable) {
            this.setReadOnly(true);
        } else if (this.isReadOnly()) {
            this.setBlackTurn(true);
        }
    }

    /**
     * Checks if the current turn is black's move.
     *
     * @return true if it is black's turn
     */
    public final boolean isBlackTurn() {
        return this.clickHandler instanceof BlackMoveHandler;
    }

    /**
     * Sets whether it is black's turn to move.
     *
     * @param enable true if it should be black's turn
     */
    public final void setBlackTurn(boolean enable) {
        boolean oldValue = this.isBlackTurn();
        boolean oldWhite = this.isWhiteTurn();
        // Passing false selects the white handler, so this setter also decides white's turn; both
        // turn properties are fired.
        MoveHandler newHandler = enable ? this.blackHandler : this.whiteHandler;
        this.clickHandler = newHandler;
        this.changeSupport.firePropertyChange(PROP_BLACK_TURN, oldValue, enable);
        this.changeSupport.firePropertyChange(PROP_WHITE_TURN, oldWhite, !enable);
    }

    /**
     * Checks if the current turn is white's move.
     *
     * @return true if it is white's turn
     */
    public final boolean isWhiteTurn() {
        return this.clickHandler instanceof WhiteMoveHandler;
    }

    /**
     * Makes it white's turn to move.
     * This is a convenience method that calls setBlackTurn(false).
     *
     * @param enable ignored; it always becomes white's turn
     */
    public final void setWhiteTurn(boolean enable) {
        this.setBlackTurn(false);
    }

    /**
     * Leaves every field null. Methods that fire events or read the handlers need the model
     * constructor, while the static executor helpers work either way.
     */
    public ClickHandlerController() {
    }

    /**
     * Shuts down an executor service, waiting for termination.
     *
     * @param executor the executor to shutdown
     * @param awaitMilliSeconds maximum time to wait for termination
     */
    public static void shutdownExecutor(ExecutorService executor, int awaitMilliSeconds) {
        shutdownExecutorWithRunnable(executor, awaitMilliSeconds, null);
    }

    private static void shutdownExecutorWithRunnable(ExecutorService executor, int awaitMilliSeconds, Runnable runnable) {
        // A missing or already shut-down executor is left alone, so calling this twice is
        // harmless.
        if (executor == null) {
            return;
        }
        if (executor.isShutdown()) {
            return;
        }
        Logger.getGlobal().info("Shutdown " + executor); //$NON-NLS-1$
        // Orderly shutdown first: queued tasks still run, but no new ones are accepted.
        executor.shutdown();
        try {
            boolean terminated = executor.awaitTermination(awaitMilliSeconds, TimeUnit.MILLISECONDS);
            // Tasks still running after the wait are interrupted through shutdownNow; the method
            // returns without waiting for them to stop.
            if (!terminated) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
            // Restores the interrupt flag cleared by the interrupted wait, so callers can still
            // see the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
