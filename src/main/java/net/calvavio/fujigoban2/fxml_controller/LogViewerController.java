/*
 * Shows a GTP engine's traffic in a text area. setEngine registers a listener that forwards every
 * written, read and error line to appendText, and shutdown or onClose removes it again. Text is
 * appended on the FX application thread and trimmed from the front once it passes a million
 * characters.
 */
package net.calvavio.fujigoban2.fxml_controller;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.TextArea;

import net.calvavio.gtp.engine.EngineListener;
import net.calvavio.gtp.engine.GtpComputerEngine;

/**
 * ログ画面コントローラ.
 */
public class LogViewerController {
    private static final int MAX_LENGTH = 1000000;
    private final MyEngineListener mEngineListener = new MyEngineListener();
    private GtpComputerEngine mEngine;

    @FXML
    private TextArea mTextArea;

    @FXML
    public void shutdown() {
        if (mEngine != null) {
            mEngine.removeListener(mEngineListener);
        }
    }

    public void appendText(String text) {
        if (text != null) {
            // runLater lets callers on any thread append; lines appear in the order they were
            // posted.
            Platform.runLater(() -> {
                mTextArea.appendText(text);
                mTextArea.appendText("\n");

                // 最大文字数を超えたら100000文字削除する
                if (mTextArea.getLength() > MAX_LENGTH) {
                    // Drops the oldest 100,000 characters once the length exceeds 1,000,000, e.g.
                    // 1,000,050 becomes 900,050; it trims once per append, so one very long text
                    // can leave the length above the limit.
                    mTextArea.deleteText(0, MAX_LENGTH / 10);
                }
            });
        }
    }

    /**
     * Reads the length at once, so text still queued by runLater is not counted.
     */
    public boolean isEmpty() {
        return mTextArea.getLength() == 0;
    }

    public void setEngine(GtpComputerEngine engine) {
        mEngine = engine;
        // The same listener instance is later removed by shutdown and onClose, which only detach
        // from the engine set last.
        mEngine.addListener(mEngineListener);
    }

    public void onClose() {
        if (mEngine != null) {
            mEngine.removeListener(mEngineListener);
        }
    }

    /**
     * リスナ.
     */
    private class MyEngineListener implements EngineListener {
        @Override
        public void onWrite(String text) {
            append(text);
        }

        @Override
        public void onRead(String text) {
            append(text);
        }

        @Override
        public void onError(String text) {
            append(text);
        }

        private void append(String text) {
            appendText(text);
        }
    }
}
