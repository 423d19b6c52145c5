/*
 * Displays engine communication in a console window whose UI is loaded once from Console.fxml in
 * the constructor and reused each time the window is shown. show wraps that root in a new Scene
 * and Stage at the position saved under ConsoleX/ConsoleY. When the user closes the window, it
 * saves the position, shuts down the controller and detaches the root. hide does the same cleanup
 * without saving the position. As a LogObserver, logError forwards engine output to the
 * controller's text area, and shown records whether a window is open.
 */
package net.calvavio.fujigoban2.computer;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.Settings;
import net.calvavio.fujigoban2.WindowContent;
import net.calvavio.fujigoban2.fxml_controller.ConsoleController;
import net.calvavio.gtp.log.LogObserver;

/**
 * エンジンコンソール用のクラス。
 * オブザーバにより常に最新のエンジンとの交信結果がテキストエリアに表示される。
 */
public class Console implements LogObserver {

    private ConsoleController controller;
    private Parent root;
    private Stage stage;
    private boolean shown;

    /**
     * If loading fails, controller and root stay null; logError checks controller for null before
     * using it.
     */
    public Console() {
        try {
            URL location = Resources.getFxmlUrl("Console.fxml");
            FXMLLoader fxmlLoader = new FXMLLoader(location, Resources.getBundle());
            root = fxmlLoader.load();

            controller = fxmlLoader.getController();
            controller.setParent(root);

        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * コンソールウィンドウを表示する。
     * @param title コンソールウィンドウのタイトル
     */
    public final void show(String title) {
        controller.openLogViewer();

        // Falls back to 0,0 when no position has been saved.
        double x = Settings.getDouble("ConsoleX", 0.0);
        double y = Settings.getDouble("ConsoleY", 0.0);

        final Scene scene = new Scene(root);
        scene.getStylesheets().add(WindowContent.STYLES);

        stage = new Stage();
        stage.setTitle(title);
        stage.setScene(scene);
        stage.setX(x);
        stage.setY(y);
        stage.show();
        shown = true;

        stage.addEventFilter(WindowEvent.WINDOW_CLOSE_REQUEST, (WindowEvent t) -> {
            Settings.putDouble("ConsoleX", stage.getX());
            Settings.putDouble("ConsoleY", stage.getY());
            controller.shutdown();
            // A node can be the root of only one scene, so swapping in an empty Group frees root
            // for the new Scene the next show creates.
            scene.setRoot(new Group());
            shown = false;
        });
    }

    /**
     * 既にコンソールが表示されているかを示す。
     * @return true; 既にコンソールが表示されている
     *         false; コンソールはまだ表示されていない
     */
    public final boolean isShown() {
        return shown;
    }

    /**
     * コンソールウィンドウを最前面に移動する。
     */
    public final void focus() {
        // stage stays null until show is first called.
        if (stage != null) {
            stage.requestFocus();
        }
    }

    public final ConsoleController getController() {
        return controller;
    }

    /**
     * エンジンからの出力をテキストエリアに表示する。
     * @param log エンジンからの出力
     */
    @Override
    public final void logError(String log) {
        if (controller != null) {
            controller.appendText(log);
        }
    }

    /**
     * コントローラを停止してコンソールウィンドウを閉じる。
     */
    public final void hide() {
        // Stage.close() does not fire WINDOW_CLOSE_REQUEST, so the cleanup is repeated here and
        // the window position is not saved.
        if (stage != null && stage.isShowing()) {
            controller.shutdown();
            stage.close();
            stage.getScene().setRoot(new Group());
            shown = false;
        }
    }
}
