package net.calvavio.board;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.calvavio.sgf.AbstractExceptionHandler;
import net.calvavio.sgf.DefaultSgfParserFactory;
import net.calvavio.sgf.ErrorLogger;
import net.calvavio.sgf.Node;
import net.calvavio.sgf.SgfParserFactory;

/**
 * Test stand-in for the desktop's ReplayModel: the same BaseGobanModel, attached to its Sgf as
 * the controller does, with no background replay (fireBackgroundFinished is called at once instead).
 */
public final class TestGobanModel extends BaseGobanModel {

    public TestGobanModel() {
        super(new Factory());
        attachToSgf();
    }

    /** Opens the record and moves the cursor to the end of its main line. */
    public TestGobanModel open(String sgfText) {
        getSgf().parseString(sgfText);
        fireBackgroundFinished();
        getSgf().setCurrentNode(getSgf().getLastNode());
        return this;
    }

    @Override
    protected void initBoard() {
    }

    @Override
    protected void refreshView() {
    }

    static final class Factory extends BoardFactory {
        @Override
        public GobanModel getGobanModel() {
            return new TestGobanModel();
        }

        @Override
        public SgfParserFactory getParserFactory() {
            return new DefaultSgfParserFactory();
        }

        @Override
        public ErrorLogger getErrorLogger() {
            return new AbstractExceptionHandler() {
                @Override
                public void log(Level level, String msg, Throwable thrown) {
                    Logger.getLogger(TestGobanModel.class.getName()).log(level, msg, thrown);
                }
            };
        }

        @Override
        public CancellableTask createTask(GobanModelManager manager, Node node, GobanModel model) {
            return null;
        }
    }
}
