/*
 * Hosts a Chart with buttons that clear it, redraw it, save a PNG snapshot of it and move it to a
 * new window. The owner must supply the chart through setChart and the open callback through
 * setOnOpened before those buttons are used. Once the inNewWindow property becomes true, the
 * binding made in initialize hides the open-in-new-window button. Capture asks for a target file,
 * writes the snapshot there, then opens the containing folder in the desktop file browser on a
 * background task.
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

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.embed.swing.SwingFXUtils;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.image.WritableImage;
import javafx.stage.FileChooser;

import javax.imageio.ImageIO;

import net.calvavio.fujigoban2.computer.Chart;
import net.calvavio.fujigoban2.TaskExecutor;
import net.calvavio.fujigoban2.Settings;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.Goban;

public class ChartController implements Initializable {

    private static final String FORMAT_NAME = "png";
    /**
     * SimpleDateFormat is not thread-safe, so each instance keeps its own and uses it only in
     * getCaptureFileName. Locale.US fixes the formatting regardless of the default locale.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);

    @FXML
    private Button mOpenInNewWindowButton;
    @FXML
    private ProgressIndicator mProgressIndicator;

    private Runnable mOpened;
    private BooleanProperty inNewWindow;
    private Chart mChart;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // inNewWindowProperty creates the property on first use, so this binding works even though
        // no setter has run yet.
        mOpenInNewWindowButton.visibleProperty().bind(inNewWindowProperty().not());
    }

    @FXML
    private void openInNewWindow() {
        // The callback runs before the flag is set, and setting the flag hides this button through
        // the binding. mOpened must already be set.
        mOpened.run();
        setInNewWindow(true);
    }

    @FXML
    private void clear() {
        mChart.clearChart();
    }

    @FXML
    private void refresh() {
        mChart.redraw();
    }

    @FXML
    private void capture() {
        File outFile;
        // A null result means the dialog was cancelled or given an empty name, and nothing is
        // written.
        if ((outFile = askCaptureFilename()) == null) {
            return;
        }
        try {
            WritableImage image;
            // The JavaFX snapshot is converted to an AWT BufferedImage because ImageIO writes only
            // AWT images.
            ImageIO.write(
                    SwingFXUtils.fromFXImage(image = mChart.snapshot(null, null), null),
                    FORMAT_NAME,
                    outFile
            );
            // Opening the folder runs through TaskExecutor rather than in the handler. It is
            // skipped where the desktop API is unsupported, and errors there are only printed.
            TaskExecutor.execute( () -> {
                if (Desktop.isDesktopSupported()) {
                    try {
                        Desktop.getDesktop().open(outFile.getParentFile());
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (IOException e) {
            // Write errors are printed and also passed to Goban.showError.
            e.printStackTrace();
            Goban.showError(e);
        }
    }

    private File askCaptureFilename() {
        String extension = FORMAT_NAME;
        String dir;

        // Falls back to the user's home directory when the configured directory is null, empty or
        // not writable.
        if ((dir = Settings.getDefaultDirectory()) == null
                || dir.isEmpty()
                || !new File(dir).canWrite()) {
            dir = System.getProperty("user.home");
        }
        File baseDir = new File(dir);
        FileChooser fileChooser = new FileChooser();
        String filename = getCaptureFileName(extension);
        fileChooser.setInitialDirectory(baseDir);
        fileChooser.setInitialFileName(filename);
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter(extension + " files", "*." + extension),
                new FileChooser.ExtensionFilter(Resources.getString("dialog.filetype.all"), "*")
        );
        File file;
        if ((file = fileChooser.showSaveDialog(null)) == null || file.getName().isEmpty()) {
            return null;
        }

        // If the extension is illegal, normalize the file name by forcibly adding the extension.
        if (!file.getName().endsWith(extension)) {
            file = new File(file.getParentFile(), file.getName() + "." + extension);
        }
        return file;
    }

    private String getCaptureFileName(String ext) {
        // Yields "Graph-" plus the yyyyMMdd-HHmmss timestamp of the call plus "." and the
        // extension.
        return "Graph-" + dateFormat.format(new Date()) + "." + ext;
    }

    public void setOnOpened(Runnable opened) {
        mOpened = opened;
    }

    /**
     * Created on first access with the value false, and shared by the getter, the setter and the
     * binding in initialize.
     */
    public final BooleanProperty inNewWindowProperty() {
        if (inNewWindow == null) {
            inNewWindow = new SimpleBooleanProperty(false);
        }
        return inNewWindow;
    }

    public final boolean isInNewWindow() {
        return inNewWindowProperty().get();
    }

    public final void setInNewWindow(boolean inNewWindow) {
        inNewWindowProperty().set(inNewWindow);
    }

    public void setChart(Chart chart) {
        mChart = chart;
    }

    public ProgressIndicator getProgressIndicator() {
        return mProgressIndicator;
    }
}
