/*
 * Saves the controller's current Sgf collection as text in the Sgf's charset, and keeps the
 * recent-file list and the default directory up to date. saveToCurrentFile reuses the Sgf's file
 * when its folder is writable; otherwise it goes through saveAs, whose chooser result passes to
 * saveFile. saveFile without the overwrite flag asks confirmOverwrite, which re-enters saveFile
 * with the flag set or, on No, starts saveAs again, so the dialogs can chain. A static helper also
 * picks a GTP engine class from an executable path.
 */
package net.calvavio.fujigoban2;

import java.io.File;
import java.io.IOException;
import java.util.Optional;
import java.util.logging.Logger;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;

import net.calvavio.board.SgfFileNamer;
import net.calvavio.gtp.engine.AqEngine;
import net.calvavio.gtp.engine.GlobisAqzEngine;
import net.calvavio.gtp.engine.FuegoEngine;
import net.calvavio.gtp.engine.GnuGoEngine;
import net.calvavio.gtp.engine.KataGoEngine;
import net.calvavio.gtp.engine.LeelaEngine;
import net.calvavio.gtp.engine.LeelaZeroEngine;
import net.calvavio.gtp.engine.PachiEngine;
import net.calvavio.gtp.engine.PhoenixGoEngine;
import net.calvavio.gtp.engine.SaiEngine;
import net.calvavio.gtp.engine.GtpLocalProcessEngine;
import net.calvavio.sgf.Sgf;
import net.calvavio.util.RecentFiles;
import net.calvavio.util.TextFileWriter;

/**
 * Sgf file save functionality. Contained in class <tt>SgfSaver</tt> separating
 * from file load functionality.
 *
 */
public class SgfSaver {

    private AbstractGobanController controller;

    public SgfSaver(final AbstractGobanController controller) {
        this.controller = controller;
    }

    public final void saveToCurrentFile() {
        File file = getSgf().getFile();
        // A file with no parent folder, or with a parent that cannot be written, goes through the
        // chooser instead.
        if (file == null || file.getParentFile() == null
                || !file.getParentFile().canWrite()) {
            saveAs();
        } else {
            saveFile(getSgf().getFile());
        }
    }

    private void saveFile(File file) {
        saveFile(file, false);
    }

    /**
     * A false doOverWrite only triggers the confirmation, and the actual write happens in the
     * re-entered call with true.
     */
    private void saveFile(final File file, boolean doOverWrite) {
        try {
            if (!doOverWrite) {
                confirmOverwrite(file);
                return;
            }
            // A false result from createNewFile is only logged, and writing still goes ahead.
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    Logger.getGlobal().warning("Create new file failed: " + file);
                }
            }
            // The file is set before the text is written; the modified flag is cleared once it is.
            getSgf().setFile(file);
            TextFileWriter writer
                    = new TextFileWriter(file, getSgf().getCharset());
            writer.write(getSgf().getCollection().toString());
            getSgf().setModified(false);
            RecentFiles.getInstance().add(file, file.getName(),
                    getSgf().getCharset());
            // save in the user preference
            Settings.setRecentFiles(RecentFiles.getInstance().getFiles());
        } catch (IOException e) {
            AbstractGobanController.logError(e);
        }
    }

    /**
     * A file that does not exist yet is written without asking.
     */
    private void confirmOverwrite(final File file) {
        if (file.exists()) {
            final String filePath = file.getAbsolutePath();
            Alert alert = new Alert(AlertType.CONFIRMATION,
                    filePath, ButtonType.YES, ButtonType.NO);
            alert.setHeaderText(Resources.getString("dialog.confirmOverWrite"));
            alert.setResizable(true);
            alert.getDialogPane().setMinSize(200, 200);

            Optional<ButtonType> result = alert.showAndWait();
            // Closing the alert without pressing a button gives an empty result, and the save is
            // dropped.
            if (!result.isPresent()) {
                return;
            }
            if (result.get() == ButtonType.YES) {
                saveFile(file, true);
            } else if (result.get() == ButtonType.NO) {
                saveAs();
            }
        } else {
            saveFile(file, true);
        }
    }

    public final void saveAs() {
        String defaultDirPath = Settings.getDefaultDirectory();
        // Falls back to the user home folder when the stored directory is missing, empty or cannot
        // be written.
        if (defaultDirPath == null || defaultDirPath.isEmpty()
                || !new File(defaultDirPath).canWrite()) {
            defaultDirPath = System.getProperty("user.home");
        }

        File defaultDirFile = new File(defaultDirPath);
        FileChooser fileChooser = new FileChooser();
        String initialFileName
                = SgfFileNamer.getInstance().buildFileName(getSgf(), defaultDirFile);
        fileChooser.setInitialDirectory(defaultDirFile);
        fileChooser.setInitialFileName(initialFileName);
        fileChooser.getExtensionFilters().addAll(
                new ExtensionFilter(Resources.getString("dialog.filetype.sgf"),
                        "*.sgf"),
                new ExtensionFilter(Resources.getString("dialog.filetype.all"),
                        "*"));
        File file = fileChooser.showSaveDialog(controller.getStage());
        // A null file means the chooser was cancelled.
        if (file != null && !file.getName().isEmpty()) {
            // The check is case-sensitive, so "game" becomes "game.sgf" and "game.SGF" becomes
            // "game.SGF.sgf".
            if (!file.getName().endsWith(".sgf")) {
                file = new File(file.getParentFile(), file.getName() + ".sgf");
            }
            saveFile(file);
            // The chosen folder is stored even when the confirmation ended in No or in a closed
            // alert.
            Settings.setDefaultDirectory(file.getParentFile().getAbsolutePath());
        }
    }

    private Sgf getSgf() {
        return controller.getSgf();
    }

    /**
     * Leaves controller null, and the static createEngine does not use it.
     */
    public SgfSaver() {
    }

    /**
     * creates a GTP Engine from a file path
     *
     * @param systemPath file path to engine executable file
     * @return GtpLocalProcessEngine object
     */
    public static GtpLocalProcessEngine createEngine(String systemPath) {
        GtpLocalProcessEngine result;
        // Matching uses the lower-cased file name after the last "/" or "\". For example,
        // "/opt/LeelaZ" becomes "leelaz".
        String name = systemPath.toLowerCase();
        if (name.contains("/")) {
            name = name.substring(name.lastIndexOf("/") + 1);
        }
        // Both separators are handled on any platform: "C:\bin\tool.exe" becomes "tool.exe", which
        // matches no test and takes the generic engine.
        if (name.contains("\\")) {
            name = name.substring(name.lastIndexOf("\\") + 1);
        }
        // Branch order matters, because a name caught by an earlier test never reaches a later
        // one, so a name containing both "sai" and "aq" takes the "sai" branch.
        if (name.contains("leelaz") || (name.contains("leela") && name.contains("zero"))) {
            // Zero should come first before Leela
            result = new LeelaZeroEngine();
        } else if (name.contains("leela")) {
            result = new LeelaEngine();
        } else if (name.contains("katago")) {
            result = new KataGoEngine();
        } else if (name.contains("phoenixgo")) {
            result = new PhoenixGoEngine();
        } else if (name.contains("pachi")) {
            result = new PachiEngine();
        } else if (name.contains("gnugo")) {
            result = new GnuGoEngine();
        } else if (name.contains("fuego")) {
            result = new FuegoEngine();
        } else if (name.contains("sai")) {
            result = new SaiEngine();
        } else if (name.equals("aq") || name.equals("aq.exe")) {
            // Only an exact "aq" or "aq.exe" selects this class, and any other name containing
            // "aq" falls to the next branch.
            result = new AqEngine();
        } else if (name.contains("aq")) {
            result = new GlobisAqzEngine();
        } else {
            Logger.getGlobal().info("GtpLocalProcessEngine is used for " + name);
            result = new GtpLocalProcessEngine();
        }
        return result;
    }

}
