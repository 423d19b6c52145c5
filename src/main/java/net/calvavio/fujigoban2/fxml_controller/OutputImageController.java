/*
 * Captures the goban view in mLeftPane as a PNG file, shows the pane's live pixel size, and saves
 * and restores that size through Settings. initialize sets up the labels and size, and
 * setGobanController then places a CoordinatesGobanPane in the pane. onCapture asks for a file
 * name, writes the snapshot, and enables a button that opens the folder holding the file.
 * setGobanState adds captured-stone counts to what the base class shows.
 */
package net.calvavio.fujigoban2.fxml_controller;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.stage.FileChooser;

import net.calvavio.board.GobanState;
import net.calvavio.fujigoban2.AbstractGobanController;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.Settings;
import net.calvavio.fujigoban2.TaskExecutor;
import net.calvavio.fujigoban2.components.CoordinatesGobanPane;
import net.calvavio.sgf.Sgf;

public class OutputImageController extends AbstractOutputImageController implements Initializable {

    protected static final double SCALE_DELTA = 1.025;
    /**
     * Settings keys under which the pane's last width and height are kept between sessions.
     */
    protected static final String PREF_WIDTH = "CaptureWidth";
    protected static final String PREF_HEIGHT = "CaptureHeight";

    /**
     * Time stamp for default file names, giving names of the form Kifu<yyyyMMdd-HHmmss>.png;
     * Locale.US keeps the digits in ASCII.
     */
    protected final DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);

    @FXML
    protected Label mWidth;
    @FXML
    protected Label mHeight;
    @FXML
    protected Label mCaptureBlack;    // 白のアゲハマ[個]
    @FXML
    protected Label mCaptureWhite;    // 黒のアゲハマ[個]
    @FXML
    protected Button mOpenFolderButton;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        super.initialize(location, resources);

        mOpenFolderButton.setGraphic(new ImageView(Resources.loadImage("ic_folder_open_black_24dp.png")));

        // The labels follow the pane's size as it is resized, with no decimals, so a width of
        // 768.4 shows as "768".
        mWidth.textProperty().bind(mLeftPane.widthProperty().asString("%1.0f"));
        mHeight.textProperty().bind(mLeftPane.heightProperty().asString("%1.0f"));

        // 768 is used when nothing was saved; this sets only the preferred size, and the layout
        // may still give the pane another size.
        mLeftPane.setPrefWidth(Settings.getDouble(PREF_WIDTH, 768));
        mLeftPane.setPrefHeight(Settings.getDouble(PREF_HEIGHT, 768));
    }

    @Override
    public void setGobanController(AbstractGobanController ctrl) {
        super.setGobanController(ctrl);
        // The center is replaced each time a goban controller is set, so the pane always draws the
        // controller passed last.
        mLeftPane.setCenter(new CoordinatesGobanPane(ctrl));
        // 現在の棋譜位置を座標pane に反映
        onCoordinatesStyleChanged();
    }

    @Override
    protected void saveSettings() {
        super.saveSettings();
        // The actual size is stored rather than the preferred one, so the next dialog reopens at
        // the size the user last saw.
        Settings.putDouble(PREF_WIDTH, mLeftPane.getWidth());
        Settings.putDouble(PREF_HEIGHT, mLeftPane.getHeight());
    }

    @FXML
    protected void onCapture() {
        File outFile;
        if ((outFile = askCaptureFilename()) == null)
            return;

        snapshot(mLeftPane, outFile);
        // The folder button is enabled only when the written file can be read, which means it
        // exists after the snapshot.
        if (outFile.canRead())
            enableOpenFolderButton(outFile.getParentFile());
    }// onAction

    protected void enableOpenFolderButton(File parent) {
        if (parent == null || !parent.canRead())
            return;

        mOpenFolderButton.setDisable(false);
        // The handler is replaced on each capture, so the button always opens the folder of the
        // latest image. If Desktop is unsupported nothing happens, and an IOException is only
        // printed.
        mOpenFolderButton.setOnAction(event -> TaskExecutor.execute(() -> {
            if (Desktop.isDesktopSupported()) {
                try {
                    Desktop.getDesktop().open(parent);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    protected File askCaptureFilename() {
        final String extension = "png";
        String dir;
        // Falls back to the user's home directory when no default directory is set, when it is
        // empty, or when it cannot be written.
        if ((dir = Settings.getDefaultDirectory()) == null || dir.isEmpty() || !new File(dir).canWrite())
            dir = System.getProperty( "user.home" );

        final File baseDir = new File(dir);
        final FileChooser fileChooser = new FileChooser();
        final String filename = "Kifu" + dateFormat.format(new Date()) + "." + extension;

        fileChooser.setInitialDirectory(baseDir);
        fileChooser.setInitialFileName(filename);
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter(extension + " files", "*." + extension),
                new FileChooser.ExtensionFilter(Resources.getString("dialog.filetype.all"), "*"));

        File file;
        // Returns null when the dialog is cancelled or the chosen name is empty, and onCapture
        // then stops.
        if ((file = fileChooser.showSaveDialog(getGobanController().getStage())) == null || file.getName().isEmpty())
             return null;

        // The test matches the bare letters "png" without the dot, so "board" becomes "board.png"
        // but "boardpng" is left unchanged.
        if (!file.getName().endsWith(extension)) {
            file = new File(file.getParentFile(), file.getName() + "." + extension);
        }
        return file;
    }

    @Override
    protected void updatePlayerInfo(Sgf sgf) {
        // Each label joins the SGF name property (PB or PW) and the formatted rank (BR or WR) with
        // a space.
        mPlayerBlack.setText(sgf.getPropertyValue("PB") + " " + getFormattedRank(sgf.getPropertyValue("BR")));
        mPlayerWhite.setText(sgf.getPropertyValue("PW") + " " + getFormattedRank(sgf.getPropertyValue("WR")));
    }

    @Override
    public void setGobanState(GobanState gs) {
        super.setGobanState(gs);

        if (gs != null && mCaptureBlack != null && mCaptureWhite != null) {
            // The black label receives getDeadWhite, the count of white stones taken, and the
            // white label receives getDeadBlack.
            mCaptureBlack.setText(String.format(
                    Resources.getString("dialog.output.image.capture.format"), gs.getDeadWhite()));
            mCaptureWhite.setText(String.format(
                    Resources.getString("dialog.output.image.capture.format"), gs.getDeadBlack()));
        } else {
            Logger.getGlobal().info("gs is null.");
        }
    }

}
// end of OutputImageController.java
