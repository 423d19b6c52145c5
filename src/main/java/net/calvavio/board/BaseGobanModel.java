/*
 * Bridges an Sgf document to board listeners. Once attachToSgf registers the inner handler, sgf
 * events reach it, and it turns the current node into a GobanModelEvent through the model manager.
 * The fire methods then pass each result to every registered listener. The public flags
 * parseComplete and backgroundDone gate node application: beforeOpenNewData clears both,
 * parseFinished and fireBackgroundFinished set them, and no node is applied until both are true.
 * Subclasses supply initBoard, run after parsing, and refreshView, run by refresh.
 */
package net.calvavio.board;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.calvavio.sgf.Node;
import net.calvavio.sgf.NodeEvent;
import net.calvavio.sgf.Sgf;
import net.calvavio.sgf.SgfListener;
import net.calvavio.sgf.exception.IllegalMoveException;
import net.calvavio.sgf.exception.OutOfBoardSizeException;
import net.calvavio.sgf.property.PropertyEvent;
import net.calvavio.sgf.property.PropertyMarker;
import net.calvavio.sgf.property.PropertyST;

public abstract class BaseGobanModel implements GobanModel {

    private final static Logger LOGGER = Logger.getLogger(BaseGobanModel.class .getName());
    private final List<BoardListenerAdapter> listeners;
    private final Sgf sgf;
    private final GameInfoBean gameInfo;
    /**
     * Last event given to fireEvent; stays null until the first one.
     */
    private GobanModelEvent lastEvent;
    private int boardSize = 0;
    private final SgfEventHandler sgfHandler;
    private final BoardComponentFactory factory;
    private final GobanModelManager modelManager;
    /**
     * Set by the handler when parsing ends and cleared when new data opens; only while both this
     * and backgroundDone are true does updateForNode apply nodes.
     */
    public boolean parseComplete;
    public boolean backgroundDone;

    public BaseGobanModel(final BoardComponentFactory factory) {
        this.factory = factory;
        listeners = new ArrayList<>();
        sgf = new Sgf();
        sgf.setParserFactory(factory.getParserFactory());
        sgf.setExceptionHandler(factory.getErrorLogger());
        // The manager is fetched once here and shared by play, applyNode and setBoardSize.
        modelManager = factory.getModelManager();
        sgfHandler = new SgfEventHandler();
        gameInfo = new GameInfoBean();
    }

    @Override
    public final void attachToSgf() {
        // The constructor does not register the handler, so no sgf event reaches this model until
        // this is called.
        sgf.addListener(sgfHandler);
    }

    @Override
    public final void refresh() {
        refreshView();
    }

    @Override
    public final Sgf getSgf() {
        return sgf;
    }

    @Override
    public final GobanModelEvent getModelEvent() {
        return lastEvent;
    }

    private Charset getCharset() {
        return sgf.getCharset();
    }

    private void setCharset(final Charset charset) {
        sgf.setCharset(charset);
    }

    @Override
    public final GameInfoBean getGameInfo() {
        return gameInfo;
    }

    @Override
    public final int getBoardSize() {
        return boardSize;
    }

    private void setBoardSize(final int boardSize) {
        // Only a real change updates the manager and listeners, and the manager is resized first
        // so listeners already see the new size; loading a 19 board into a fresh model goes from 0
        // to 19 and notifies once with (0, 19).
        if (this.boardSize != boardSize) {
            final int oldBoardSize = this.boardSize;
            this.boardSize = boardSize;
            modelManager.setBoardSize(boardSize);
            final int newSize = boardSize;
            final int oldSize = oldBoardSize;
            listeners.stream().forEach((listener) -> {
                listener.onBoardSizeChanged(oldSize, newSize);
            });
        }
    }

    protected BoardComponentFactory getFactory() {
        return factory;
    }

    @Override
    public final void play(final NodeList nodes) throws IllegalMoveException, OutOfBoardSizeException {
        // Unlike the handler's applyNode, the returned event is not passed to fireEvent, so
        // lastEvent and listeners stay as they were.
        modelManager.getGobanModelEvent(nodes);
    }

    @Override
    public final void addListener(BoardListenerAdapter listener) {
        // A listener equal to one already held is ignored, so each listener is notified once per
        // event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public final void removeListener(final BoardListenerAdapter listener) {
        listeners.remove(listener);
    }

    @Override
    public final void fireBeforeOpenNewData() {
        listeners.stream().forEach((listener) -> {
            listener.beforeOpenNewData();
        });
    }

    @Override
    public final void fireParserProgress(int progress) {
        listeners.stream().forEach((listener) -> {
            listener.onParserProgressUpdate(progress);
        });
    }

    @Override
    public final void fireParseFinished() {
        listeners.stream().forEach((listener) -> {
            listener.onParseFinished();
        });
    }

    @Override
    public final void fireBoardSizeChanged(final int oldBoardSize, final int boardSize) {
        listeners.stream().forEach((listener) -> {
            listener.onBoardSizeChanged(oldBoardSize, boardSize);
        });
    }

    @Override
    public final void fireBackgroundProgress(int progress) {
        listeners.stream().forEach((listener) -> {
            listener.onBackgroundTaskProgressUpdate(progress);
        });
    }

    @Override
    public void fireBackgroundFinished() {
        // The flag must be set before updateForNode, which applies nothing until both flags are
        // true; if parsing has finished, the current node is applied and fired before listeners
        // hear that the background task ended.
        backgroundDone = true;
        final SgfEventHandler handler = sgfHandler;
        final BaseGobanModel model = this;
        handler.updateForNode(sgf.getCurrentNode(), true);
        model.listeners.stream().forEach((listener) -> {
            listener.onBackgroundTaskFinished();
        });
    }

    @Override
    public final void fireNodeChanged(final Node oldNode, final Node node) {
        listeners.stream().forEach((listener) -> {
            listener.onNodeChanged(oldNode, node);
        });
    }

    @Override
    public final void fireEvent(final GobanModelEvent event) {
        // Stored before notifying, so listeners that call getModelEvent during the callback get
        // this event.
        lastEvent = event;
        listeners.stream().forEach((listener) -> {
            listener.onGobanModelEventChanged(event);
        });
    }

    @Override
    public final void fireVariationStyleChanged(final int oldStyle, final int style) {
        listeners.stream().forEach((listener) -> {
            listener.onVariationStyleChanged(oldStyle, style);
        });
    }

    @Override
    public final GobanModelManager getModelManager() {
        return modelManager;
    }

    protected abstract void initBoard();

    protected abstract void refreshView();

    /**
     * Listener registered on the sgf by attachToSgf; it remembers which node it applied last and
     * with what text, so repeated events for an unchanged node fire nothing.
     */
    final class SgfEventHandler implements SgfListener {

        private Node lastNode;
        private Node lastAppliedNode;
        private String lastText;
        /**
         * ST value seen last, starting at 0; compared on each gameChanged.
         */
        private volatile int variationStyle;
        private BaseGobanModel owner = BaseGobanModel.this;

        private SgfEventHandler() {
        }

        @Override
        public final void beforeOpenNewData() {
            GobanModelManager manager = owner.modelManager;
            // Resetting both flags stops node application until the new data has been parsed and
            // the background task has finished.
            manager.clear();
            owner.parseComplete = false;
            owner.backgroundDone = false;
            // New data: its current node is applied even when its text equals the last one shown.
            lastText = null;
            owner.fireBeforeOpenNewData();
        }

        @Override
        public final void parserProgressUpdate(final int progress) {
            owner.fireParserProgress(progress);
        }

        @Override
        public final void parseFinished() {
            // Order matters: the flag and board size are set before initBoard runs, and listeners
            // hear of the end only after the board is initialised.
            owner.parseComplete = true;
            refreshBoardSize();
            owner.initBoard();
            owner.fireParseFinished();
        }

        @Override
        public final void sgfInitialized() {
            refreshBoardSize();
        }

        @Override
        public final void gameChanged() {
            owner.gameInfo.onGameChanged();
            refreshBoardSize();
            final Sgf sgf = owner.sgf;
            PropertyST st = null;
            // A missing ST, or one that is not a PropertyST, counts as style 0; listeners get the
            // old and new values, e.g. (0, 1) when a game with ST 1 follows one without ST, and an
            // equal value fires nothing.
            if (sgf.getRootProperty("ST") instanceof PropertyST) {
                st = (PropertyST) sgf.getRootProperty("ST");
            }
            final int style = st == null ? 0 : st.getValue();
            if (variationStyle != style) {
                owner.fireVariationStyleChanged(variationStyle, style);
                variationStyle = style;
            }
        }

        private void refreshBoardSize() {
            owner.setBoardSize(owner.sgf.getBoardSize());
        }

        @Override
        public final void gameInfoChanged() {
            owner.gameInfo.setGameInfoMap(owner.sgf.getProperties());
        }

        @Override
        public final void nodeChanged(final NodeEvent event) {
            // Nodes outside any game tree are logged and dropped without touching lastNode.
            if (event.getNode().getGameTree() == null) {
                LOGGER.warning("node parent is null.");
                return;
            }
            final Node oldNode = lastNode;
            // lastNode is tracked even before both flags are set, so the first change after
            // loading reports the last node seen during loading as the old node.
            lastNode = event.getNode();
            if (owner.parseComplete && owner.backgroundDone) {
                updateForNode(lastNode, true);
                owner.fireNodeChanged(oldNode, lastNode);
            }
        }

        @Override
        public final void treeStructureChanged(final Node node) {
            // The passed node is not used; the sgf's current node is reapplied instead.
            updateForNode(owner.sgf.getCurrentNode(), true);
        }

        @Override
        public final void sgfPropertyChanged(final PropertyEvent propertyEvent) {
            // Marker properties do not reapply the node; any other property change does.
            if (!(propertyEvent.getProperty() instanceof PropertyMarker)) {
                updateForNode(propertyEvent.getNode(), true);
            }
        }

        public final void updateForNode(final Node node, final boolean notify) {
            // The last applied node is skipped while its text is unchanged, so repeated events for
            // it fire nothing. Empty nodes leave lastText unchanged.
            if (this.owner.parseComplete && this.owner.backgroundDone && node != null && !node.isEmpty() && !(node == lastAppliedNode && node.toString().equals(lastText))) {
                // Recorded before applyNode runs, so a node whose move fails is not retried until
                // its text changes.
                lastAppliedNode = node;
                lastText = node.toString();
                applyNode(node, true);
            }
        }

        private void applyNode(final Node node, final boolean notify) {
            try {
                // The node is wrapped in a NodeList for the manager, which computes the event from
                // it.
                final NodeList nodes = new NodeList(node);
                final GobanModelManager manager = owner.getModelManager();
                final GobanModelEvent event = manager.getGobanModelEvent(nodes);
                if (notify) {
                    owner.fireEvent(event);
                }
            } catch (IllegalMoveException ex) {
                LOGGER.warning("IllegalMove: " + ex.getMessage());
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, null, ex);
            }
        }
    }

}
