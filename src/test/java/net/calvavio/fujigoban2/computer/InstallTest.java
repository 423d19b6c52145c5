/*
 * Tests installing a program through the program list from the engine list offered by a local
 * homepage server on port 8443, installing a download that is not a zip, and unzipping an archive
 * without folder entries. startHomepage starts stubs/homepage/server.py with python3 unless
 * something already answers on that port. It also empties the FujiGoban Programs folder under the
 * user's home, so each run installs afresh. Tests find dialogs by title or node id through dialog
 * and wait for the settings dialog's test to report OK; forget then closes every stage and saves
 * an empty program list.
 */
package net.calvavio.fujigoban2.computer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javafx.concurrent.Worker;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.stage.Stage;

import net.calvavio.fujigoban2.FxRunner;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.ZipExtractor;
import net.calvavio.fujigoban2.fxml_controller.InstallController;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A program installed from the homepage's config.json through the program list.
 */
class InstallTest {

    /**
     * Folder that installed programs go into; the tests assert paths under it.
     */
    private static final Path PROGRAMS = Paths.get(System.getProperty("user.home"), "FujiGoban", "Programs");
    private static Process homepage;

    @BeforeAll
    static void startHomepage() throws Exception {
        // The server is started only when nothing answers on localhost:8443; homepage then stays
        // null and stopHomepage leaves the running server alone.
        if (!listening()) {
            // Output is discarded so the child process never waits on an unread pipe.
            homepage = new ProcessBuilder("python3", "stubs/homepage/server.py")
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            // Polls every 200 ms for up to 30 seconds, failing the setup if the port never
            // answers.
            long end = System.currentTimeMillis() + 30_000;
            while (!listening()) {
                assertTrue(System.currentTimeMillis() < end, "homepage stand-in not up");
                Thread.sleep(200);
            }
        }
        if (Files.exists(PROGRAMS)) {
            try (Stream<Path> files = Files.walk(PROGRAMS)) {
                // Reverse order deletes files before the folders that hold them; the results of
                // delete are ignored.
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    @AfterAll
    static void stopHomepage() {
        if (homepage != null) {
            homepage.destroy();
        }
    }

    @AfterEach
    void forget() throws Exception {
        FxRunner.run(() -> FxRunner.windows().stream().filter(w -> w instanceof Stage)
                .forEach(w -> ((Stage) w).close()));
        EngineManager.getInstance().replaceEngines();
        Programs.getInstance().savePrograms(List.of());
    }

    @Test
    void installsTheEngineFromTheHomepageList() throws Exception {
        // editPrograms opens the program list dialog and is queued with later while the test waits
        // for that dialog.
        FxRunner.later(EngineManager::editPrograms);
        DialogPane list = dialog("#mAutoSettingButton");
        FxRunner.later(() -> ((Button) list.lookup("#mAutoSettingButton")).fire());
        // The auto setting dialog is found by title, and the engine name chosen in it must be an
        // entry of the homepage's list.
        DialogPane choose = dialog(Resources.getString("comp.program.setting.auto"));
        FxRunner.later(() -> {
            ((ComboBox<String>) choose.lookup(".combo-box")).setValue("KataGo (stand-in)");
            ((Button) choose.lookupButton(ButtonType.OK)).fire();
        });
        DialogPane install = dialog(Resources.getString("comp.program.install"));
        FxRunner.later(() -> ((Button) install.lookupButton(InstallDialog.INSTALL_BUTTON)).fire());

        // the installed program is tested in its settings dialog
        DialogPane setting = dialog("#mTestResult");
        FxRunner.waitFor(() -> "OK".equals(((Label) setting.lookup("#mTestResult")).getText()), 60);
        FxRunner.later(() -> ((Button) setting.lookupButton(ButtonType.OK)).fire());
        // The new program appears in the list only after OK on its settings dialog.
        FxRunner.waitFor(() -> ((ListView<String>) list.lookup("#mListView")).getItems()
                .contains("KataGo (stand-in)"), 20);
        FxRunner.later(() -> ((Button) list.lookupButton(ButtonType.OK)).fire());
        // Polls the stored list, which fills only after OK on the list dialog.
        FxRunner.waitFor(() -> !Programs.getInstance().loadPrograms().isEmpty(), 10);

        Program program = Programs.getInstance().loadPrograms().get("KataGo (stand-in)");
        assertEquals(PROGRAMS.resolve("katago-stand-in/katago").toString(), program.getPath());
        assertTrue(Files.isExecutable(Paths.get(program.getPath())));
        List<String> args = List.of(program.getArgs());
        assertTrue(Files.exists(Paths.get(args.get(args.indexOf("-model") + 1))), args.toString());
    }

    @Test
    void downloadThatIsNotAZipBecomesTheProgram() throws Exception {
        Path script = Paths.get("stubs/engine/gtp-stand-in.py").toAbsolutePath();
        // The download URL is the file: URI of a local script, so the download is a plain file,
        // not an archive.
        AutoSetting.Engine engine = new AutoSetting.Engine("Stand-in", "stubs", "https://localhost:8443/",
                script.toUri().toString(), "py", "stand-in/katago", "0.1");
        engine.setSizeMb("0.02");
        AtomicReference<Program> installed = new AtomicReference<>();
        InstallController ctrl = FxRunner.call(() -> new InstallDialog(engine).getInstallController());
        // install takes a callback that records the program once it is done; the returned service
        // is the Worker whose state is checked below.
        InstallController.InstallService service = FxRunner.call(() -> ctrl.install(() -> installed.set(ctrl.getProgram())));
        FxRunner.waitFor(() -> installed.get() != null, 30);
        // The Worker state is read on the FX thread.
        FxRunner.run(() -> assertEquals(Worker.State.SUCCEEDED, service.getState()));
        // then tested in its settings dialog
        dialog("#mTestResult");

        Path exe = Paths.get(installed.get().getPath());
        assertEquals(PROGRAMS.resolve("stand-in/katago"), exe);
        assertTrue(Files.isExecutable(exe));
        // Files.mismatch returns -1 when both files are equal byte for byte, so the non-zip
        // download became the program unchanged.
        assertEquals(-1, Files.mismatch(script, exe));
    }

    @Test
    void archiveWithoutFolderEntriesIsExtracted(@TempDir Path dir) throws Exception {
        Path zip = dir.resolve("engine.zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            // A file entry with no bin/ directory entry, so unzip must create the parent folder
            // itself.
            out.putNextEntry(new ZipEntry("bin/katago"));
            out.write("x".getBytes());
        }
        ZipExtractor.unzip(dir.resolve("engine").toString(), zip.toFile());
        assertTrue(Files.exists(dir.resolve("engine/bin/katago")));
    }

    /** The showing dialog with this title, or holding a node with this #id. */
    private static DialogPane dialog(String titleOrId) throws Exception {
        AtomicReference<DialogPane> pane = new AtomicReference<>();
        // Each poll scans stages whose root is a DialogPane, by node lookup when the argument
        // starts with # and by exact title otherwise; the first match wins.
        FxRunner.waitFor(() -> {
            FxRunner.windows().stream().filter(w -> w instanceof Stage)
                    .filter(w -> w.getScene().getRoot() instanceof DialogPane)
                    .filter(w -> titleOrId.startsWith("#") ? w.getScene().lookup(titleOrId) != null
                            : titleOrId.equals(((Stage) w).getTitle()))
                    .findFirst().ifPresent(w -> pane.set((DialogPane) w.getScene().getRoot()));
            return pane.get() != null;
        }, 60);
        return pane.get();
    }

    private static boolean listening() {
        // Any accepted connection on 8443 counts as up; try-with-resources closes the socket right
        // away.
        try (Socket s = new Socket("localhost", 8443)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
