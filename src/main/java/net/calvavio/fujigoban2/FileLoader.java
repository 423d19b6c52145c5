/*
 * Opens game record files into the controller's current Sgf. The file dialog stores the chosen
 * file's folder as the default directory and passes the file to openFile, which picks a reader by
 * file extension. NGF, UGF, UGI and GIB files are converted from Shift_JIS text, and any other
 * file is opened as SGF in the caller's encoding. The NGF and GIB paths build an SGF string and
 * parse it through loadSgfData, while the UGF/UGI path writes straight into the Sgf. Except on the
 * SGF path, the modified flag is cleared afterwards, even when reading failed.
 */
package net.calvavio.fujigoban2;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.logging.Logger;

import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;

import net.calvavio.converter.Converter;
import net.calvavio.converter.FixedLineConverter;
import net.calvavio.converter.LegacyKifuConverter;
import net.calvavio.converter.Ugf2Sgf;
import net.calvavio.sgf.Sgf;
import net.calvavio.util.RecentFiles;

class FileLoader {

    private static final Logger logger = Logger.getLogger(FileLoader.class.getName());
    private final AbstractGobanController controller;

    public FileLoader(AbstractGobanController controller) {
        this.controller = controller;
    }

    public final void openFileDialog(final Charset characterEncoding) {
        final String initialPath = Settings.getDefaultDirectory();
        FileChooser fileChooser = new FileChooser();
        // Without a stored directory the chooser keeps its own default start folder.
        if (initialPath != null && !initialPath.isEmpty()) {
            fileChooser.setInitialDirectory(new File(initialPath));
        }
        fileChooser.getExtensionFilters().addAll(
                new ExtensionFilter(Resources.getString("dialog.filetype.kifu"),
                        "*.sgf", "*.ugf", "*.ugi", "*.ngf", "*.gib"),
                new ExtensionFilter(Resources.getString("dialog.filetype.all"),
                        "*"));

        // The result is null when the user cancels, and then nothing changes.
        File fileToBeRead = fileChooser.showOpenDialog(controller.getStage());
        if (fileToBeRead == null) {
            return;
        }
        // The folder is stored before reading, so it is remembered even if the read fails.
        Settings.setDefaultDirectory(fileToBeRead.getParentFile().getAbsolutePath());

        openFile(fileToBeRead, characterEncoding);
    }

    public final void openFile(final File fileToBeRead, final Charset characterEncoding) {
        try {
            String fileName = fileToBeRead.getName();
            // The four converted formats are always read as Shift_JIS, and characterEncoding only
            // applies to the SGF branch.
            final Charset charsetJapanese = Charset.forName("Shift_JIS");
            // Suffixes match only in all-lower or all-upper case, so "game.Ngf" falls through to
            // the SGF branch.
            if (fileName.endsWith(".ngf") || fileName.endsWith(".NGF")) {
                readNgf(fileToBeRead, charsetJapanese);
            } else if (fileName.endsWith(".ugf") || fileName.endsWith(".UGF")) {
                readUgf(fileToBeRead, charsetJapanese);
            } else if (fileName.endsWith(".ugi") || fileName.endsWith(".UGI")) {
                readUgf(fileToBeRead, charsetJapanese);
            } else if (fileName.endsWith(".gib") || fileName.endsWith(".GIB")) {
                readGib(fileToBeRead, charsetJapanese);
            } else {
                // Only this branch adds the file to the recent list, and its return skips the
                // modified reset below.
                getSgf().openFile(fileToBeRead, characterEncoding, true);
                RecentFiles.getInstance().add(fileToBeRead,
                        fileToBeRead.getName(), characterEncoding);
                // save in the user preference  
                Settings.setRecentFiles(RecentFiles.getInstance().getFiles());
                return;
            }
            getSgf().setModified(false);
        } catch (IOException e) {
            // A failed conversion is logged and reported, and the Sgf is still marked unmodified.
            logger.warning(e.getMessage());
            AbstractGobanController.logError(e);
            getSgf().setModified(false);
        }
    }

    private void readNgf(File input, Charset characterEncoding) throws IOException {
        Converter converter = new FixedLineConverter();
        converter.setCharset(characterEncoding);
        String sgfData = converter.convert(input);
        loadSgfData(sgfData);
    }

    // Load UGF file into the current Sgf
    private void readUgf(File input, Charset characterEncoding) throws IOException {
        // The string returned by the converter is unused, because this converter fills the Sgf
        // passed to its constructor.
        Converter converter = new Ugf2Sgf(getSgf());
        converter.setCharset(characterEncoding);
        converter.convert(input);
    }

    // Convert GIB file and parse the result into the current Sgf
    private void readGib(File input, Charset characterEncoding) throws IOException {
        Converter converter = new LegacyKifuConverter();
        converter.setCharset(characterEncoding);
        String sgfData = converter.convert(input);
        loadSgfData(sgfData);
    }

    /**
     * A null or empty conversion result leaves the current Sgf as it was.
     */
    private void loadSgfData(final String sgfData) {
        if (sgfData != null && !sgfData.isEmpty()) {
            getSgf().parseString(sgfData);
        }
    }

    private Sgf getSgf() {
        return controller.getSgf();
    }

}
