/*
 * Shows the engine log view, loaded from FXML, in its own window whose size and position are read
 * from Settings and saved back to them. Construction only loads the view and hands the engine to
 * its controller; the Stage is built on the first show and reused after that. A static count of
 * open viewer windows shifts each new window diagonally so that windows cascade. setTitle must be
 * called before the first show, because the title is copied into the Stage only when the Stage is
 * built.
 */
package net.calvavio.fujigoban2.components;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.Settings;
import net.calvavio.fujigoban2.computer.ComputerGobanSceneFactory;
import net.calvavio.fujigoban2.editor.LocalSceneFactory;
import net.calvavio.fujigoban2.fxml_controller.LogViewerController;
import net.calvavio.gtp.engine.GtpComputerEngine;

/**
 * GTPエンジン(GtpComputerEngine)のLogViewerをウィンドウに表示する。
 * 開く位置を少しずらす。
 *
 */
public final class LogViewer {

    /**
     * Pixel step for each window already counted: with two viewers counted, a new one opens 60 px
     * to the right of and below the saved position.
     */
    private static final int CASCADE_OFFSET = 30;

    /**
     * Shared by all viewers; it goes up when a window is shown and down when the user closes that
     * window from its frame.
     */
    private static int windowCount = 0;

    /** True while this viewer's window is included in windowCount. */
    private boolean counted;

    private LogViewerController controller;
    private Stage stage;
    private Parent root;
    private String title;

    public LogViewer(GtpComputerEngine engine) {
        super();
        try {
            final URL url = Resources.getFxmlUrl("LogViewer.fxml");
            final FXMLLoader loader =
                    new FXMLLoader(url, Resources.getBundle());
            this.root = loader.load();
            this.controller = loader.getController();
            this.controller.setEngine(engine);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void show() {
        // When an existing window is reopened, it is counted again only if the close handler had
        // uncounted it, so one window never adds to the count twice.
        if (this.stage != null) {
            if (!this.counted) {
                windowCount++;
                this.counted = true;
            }
            this.stage.show();
            return;
        }
        final double width = Settings.getDouble("LogWidth", 1024.0);
        final double height = Settings.getDouble("LogHeight", 768.0);
        final double x = Settings.getDouble("LogX", 0.0);
        final double y = Settings.getDouble("LogY", 0.0);
        final Scene scene = new Scene(this.root, width, height);
        scene.getStylesheets().add(LocalSceneFactory.STYLE);
        scene.getStylesheets().add(ComputerGobanSceneFactory.STYLE);

        this.stage = new Stage();
        this.stage.setTitle(this.title);
        this.stage.setScene(scene);
        this.stage.setWidth(width);
        this.stage.setHeight(height);
        // Cascades from the saved position: a saved x of 100 with one window already counted gives
        // 130.
        this.stage.setX(x + windowCount * CASCADE_OFFSET);
        this.stage.setY(y + windowCount * CASCADE_OFFSET);
        this.stage.show();
        // Closing from the window frame saves the current geometry for the next first show, hides
        // the stage and releases this window's place in the cascade count.
        this.stage.addEventFilter(WindowEvent.WINDOW_CLOSE_REQUEST, event -> {
            Settings.putDouble("LogWidth", this.stage.getWidth());
            Settings.putDouble("LogHeight", this.stage.getHeight());
            Settings.putDouble("LogX", this.stage.getX());
            Settings.putDouble("LogY", this.stage.getY());
            hide();
            if (this.counted) {
                windowCount--;
                this.counted = false;
            }
        });
        windowCount++;
        this.counted = true;
    }

    public final void hide() {
        if (this.stage != null && this.stage.isShowing()) {
            this.stage.hide();
        }
    }

    /**
     * Unlike hide, this also notifies the view controller. When the window is showing, the Stage
     * is dropped, so a later show builds a new one.
     */
    public final void close() {
        this.controller.onClose();
        if (this.stage != null && this.stage.isShowing()) {
            this.stage.close();
            this.stage = null;
        }
    }

    /**
     * ログが空かどうかを返す。
     * @return
     */
    public final boolean isEmpty() {
        return this.controller.isEmpty();
    }

    /**
     * タイトルを返す。
     *
     * @return String
     */
    private String getTitle() {
        return this.title;
    }

    /**
     * タイトルを設定することができる。
     *
     * @param title(String)
     */
    public final void setTitle(final String title) {
        this.title = title;
    }
}
