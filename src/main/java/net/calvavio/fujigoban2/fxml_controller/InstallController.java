/*
 * Downloads, unpacks and registers a Go engine described by an AutoSetting.Engine entry, running
 * the work on a background JavaFX Service. setEngine must come first: it fills the labels and the
 * directory field. install then reads that field, picks an InstallTask subclass by engine name,
 * binds the optional progress label and indicator to the service, and starts it. The task runs
 * these steps in order, checking for cancellation between the long ones: download, unpack,
 * per-engine extra downloads, Program construction, and a settings dialog. It stores its result in
 * the controller's mProgram, which getProgram returns.
 */
package net.calvavio.fujigoban2.fxml_controller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;

import net.calvavio.fujigoban2.ConfigStore;
import net.calvavio.fujigoban2.Goban;
import net.calvavio.fujigoban2.Main;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.SgfSaver;
import net.calvavio.fujigoban2.ZipExtractor;
import net.calvavio.fujigoban2.computer.AutoSetting;
import net.calvavio.fujigoban2.computer.Program;
import net.calvavio.fujigoban2.computer.ProgramSettingDialog;
import net.calvavio.gtp.engine.GtpLocalProcessEngine;
import net.calvavio.gtp.engine.KataGoEngine;
import net.calvavio.gtp.engine.LeelaZeroEngine;

import org.json.JSONObject;

/**
 * インストールコントローラ.
 */
public class InstallController {
    private static final Logger LOGGER = Logger.getLogger(InstallController.class.getName());

    @FXML
    private Label mName;
    @FXML
    private Label mVersion;
    @FXML
    private Label mAuthor;
    @FXML
    private Label mFile;
    @FXML
    private Label mSize;
    @FXML
    private Hyperlink mLink;
    @FXML
    private TextField mDirectory;

    /**
     * Engine description stored by setEngine; every task reads its name, file URI, sizes, file
     * type and executable path from it, so install requires it to be non-null.
     */
    private AutoSetting.Engine mEngine;
    /**
     * Written by InstallTask.constructProgram on the outer controller; stays null until a task
     * reaches that step.
     */
    private Program mProgram;
    /**
     * Optional; install binds it only when set, so setProgressIndicator and setProgressLabel must
     * be called before install to have any effect.
     */
    private ProgressIndicator mProgressIndicator;
    private Label mProgressLabel;

    /**
     * インストール対象のエンジンを設定する。
     */
    public void setEngine(AutoSetting.Engine engine) {
        mEngine = engine;

        // A null engine is stored but leaves the labels as they were.
        if (engine == null) {
            return;
        }

        mName.setText(engine.getName());
        mVersion.setText(engine.getVersion());
        mAuthor.setText(engine.getAuthor());
        mFile.setText(engine.getFile());
        mSize.setText(engine.getSizeMb() + "MB");
        mLink.setText(engine.getUrl());

        // ~/FujiGoban/Programs
        Path dir = Paths.get(System.getProperty("user.home"), "FujiGoban", "Programs");
        // The install directory always defaults to ~/FujiGoban/Programs; the user may edit the
        // field, and install reads whatever text it holds at that moment.
        mDirectory.setText(dir.toString());
        mLink.setOnAction(actionEvent -> Main.openUrl(engine.getUrl()));
    }

    /**
     * インストールしたプログラムを取得する。
     */
    public Program getProgram() {
        return mProgram;
    }

    /**
     * プログレスインジケータを設定する。
     */
    public void setProgressIndicator(ProgressIndicator indicator) {
        mProgressIndicator = indicator;
    }

    /**
     * プログレスラベルを設定する。
     */
    public void setProgressLabel(Label progressLabel) {
        mProgressLabel = progressLabel;
    }

    /**
     * インストールを開始する。
     */
    public InstallService install(Runnable onFinish) {
        InstallTask task = createInstallTask();

        // The text is used as given; a relative path is resolved against the working directory
        // wherever the task calls getAbsolutePath.
        File dir = new File(mDirectory.getText());
        task.setBaseDirectory(dir);

        InstallService service = new InstallService(task);
        if (mProgressLabel != null) {
            mProgressLabel.textProperty().bind(service.messageProperty());
        }
        if (mProgressIndicator != null) {
            mProgressIndicator.progressProperty().bind(service.progressProperty());
        }
        // onFinish runs on every terminal outcome (success, cancellation or failure), and, like
        // all Service handlers, on the FX application thread.
        service.setOnSucceeded(workerStateEvent -> {
            onFinish.run();
        });
        service.setOnCancelled(workerStateEvent -> {
            onFinish.run();
        });
        // Failure shows and logs the exception when there is one, otherwise a generic localized
        // message.
        service.setOnFailed(workerStateEvent -> {
            if (service.getException() != null) {
                Goban.showWarning(service.getException());
                LOGGER.severe(service.getException().toString());
            } else {
                Goban.showWarning(Resources.getString("comp.program.install.failed"));
                LOGGER.severe(Resources.getString("comp.program.install.failed"));
            }

            onFinish.run();
        });

        // Service.start must be called on the FX application thread, so install is meant to be
        // called from there.
        service.start();
        return service;
    }

    /**
     * インストーラを生成する。
     */
    private InstallTask createInstallTask() {
        String name = mEngine.getName();

        // Order matters: "Leela Zero" is tested before "Leela" because the Leela test also matches
        // Leela Zero names. The first three tests match anywhere in the name, the last three only
        // at its start. An unmatched name gets the plain InstallTask, which unpacks into the base
        // directory and downloads nothing extra.
        if (name.contains("Leela Zero")) {
            return new InstallLeelaZeroTask();
        } else if (name.contains("Leela")) {
            return new InstallLeelaTask();
        } else if (name.contains("KataGo")) {
            return new InstallKatagoTask();
        } else if (name.startsWith("SAI")) {
            return new InstallSaiTask();
        } else if (name.startsWith("AQ")) {
            return new InstallAQTask();
        } else if (name.startsWith("PhoenixGo")) {
            return new InstallPhoenixGoTask();
        }

        LOGGER.warning("use default InstallTask.");
        return new InstallTask();
    }

    // ======================
    // インナークラス
    // ======================

    /**
     * インストールを実行する非同期サービス.
     */
    public static class InstallService extends Service<Program> {
        private final Task<Program> mTask;

        public InstallService(Task<Program> task) {
            mTask = task;
        }

        @Override
        protected Task<Program> createTask() {
            // Hands back the one task given to the constructor instead of building a new one per
            // call.
            return mTask;
        }
    }

    /**
     * インストールタスク.
     */
    public class InstallTask extends Task<Program> {
        /**
         * Install root taken from the directory field through setBaseDirectory before the service
         * starts; every path the task builds starts here.
         */
        protected File mBaseDir;
        /**
         * mMaxProgress is the engine's advertised size in bytes and mWorkDone the bytes written so
         * far; mWorkDone is never reset, so extra downloads keep adding to the same count against
         * the same maximum.
         */
        protected double mMaxProgress;
        protected double mWorkDone = 0;
        /**
         * Temporary archive for the main download; null until createTempFile runs, removed in
         * call's finally block and again on cancel.
         */
        private File mTempFile = null;

        @Override
        protected Program call() throws Exception {
            try {
                String uri = mEngine.getFile();
                // Keeps the text after the last slash, e.g. a URI ending in /bin/engine.zip gives
                // engine.zip; subclasses derive directory names from it.
                String name = uri.substring(uri.lastIndexOf("/") + 1);

                mTempFile = File.createTempFile("fge", ".zip");

                // ダウンロード
                updateMessage(Resources.getString("comp.program.install.downloading"));
                mMaxProgress = mEngine.getSizeBytes();
                updateProgress(0, mMaxProgress);

                download(mEngine.getFile(), mTempFile);

                // A cancelled task returns null here and skips the remaining steps, while the
                // finally block still removes the temp file.
                if (isCancelled()) {
                    return null;
                }

                // 解凍
                uncompress(mTempFile, name);

                if (isCancelled()) {
                    return null;
                }

                // ネットワークの重みといったエクストラファイルのダウンロード
                GtpLocalProcessEngine engine = SgfSaver.createEngine(name);
                // SgfSaver builds the engine object from the file name; subclasses set weights or
                // config on it here, before constructProgram reads its command list.
                downloadExtraFile(name, engine);

                if (isCancelled()) {
                    return null;
                }

                // Programを作る
                constructProgram(engine);

                // エクストラ設定
                doExtraSetting(mProgram);

            } finally {
                deleteTempFile();
            }

            // Returns the controller-level mProgram, which becomes the service's value.
            return mProgram;
        }

        /**
         * 一時ファイルを削除する。
         */
        private void deleteTempFile() {
            // A failed delete is only printed and never fails the task.
            if (mTempFile != null) {
                try {
                    Files.delete(mTempFile.toPath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 大容量メモリかどうかを判定する.
         * @return 4GB以上ある場合はtrue
         */
        protected boolean hasLargeMemory() {
            // Compares the JVM's maximum heap, not physical memory, with 4,000,000,000 bytes; e.g.
            // a 3,500,000,000-byte heap limit gives false and selects the smaller network.
            if (Runtime.getRuntime().maxMemory() > 4_000_000_000L) {
                return true;
            }

            return false;
        }

        /**
         * プログラム情報のオブジェクトを生成する。
         */
        private void constructProgram(GtpLocalProcessEngine engine) {
            // Joins the base directory with the engine's relative executable path, so it only
            // points at a real file if uncompress placed the files there.
            Path exePath = Paths.get(mBaseDir.getAbsolutePath(), mEngine.getExePath());
            String args = engine.loadCommandList();

            mProgram = new Program();
            mProgram.setPath(exePath.toString());
            // Splits on single spaces, so an argument containing a space, such as a path, becomes
            // several entries.
            mProgram.setArgs(args.split(" "));
            mProgram.setName(mEngine.getName());

            try {
                // A false result from setExecutable only logs a warning, and installation
                // continues.
                if (!exePath.toFile().setExecutable(true)) {
                    LOGGER.warning("cannot set executable " + exePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 追加のファイルをダウンロードする。
         *
         * @param name   ダウンロードしたファイル名
         * @param engine エンジン
         */
        protected void downloadExtraFile(String name, GtpLocalProcessEngine engine) throws IOException {
            // 何もしない
        }

        /**
         * プログラムの設定ダイアログを表示する。
         */
        protected void doExtraSetting(Program program) {
            // ダイアログはFXアプリケーションスレッドで表示する
            Platform.runLater(() -> {
                // Because runLater returns at once, call returns the Program and the service
                // succeeds while this dialog may still be open.
                ProgramSettingDialog dialog = new ProgramSettingDialog();
                dialog.getSettingController().setProgram(program);
                dialog.showAndWait();
            });
        }

        /**
         * 一時ファイルを解凍する。
         */
        private void uncompress(File zipFile, String name) throws IOException {
            updateMessage(Resources.getString("comp.program.install.uncompressing"));

            // zipの場合は解凍する。
            String type = mEngine.getFileType();

            // Only a file type of "zip", in any case, is extracted, into the directory that
            // getUncompressDirectory chooses; any other type is treated as the executable itself.
            if ("zip".equalsIgnoreCase(type)) {
                String dir = getUncompressDirectory(name);
                ZipExtractor.unzip(dir, zipFile);

                try {
                    if (!zipFile.setExecutable(true)) {
                        LOGGER.warning("cannot set executable " + zipFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // zip でなければダウンロードしたファイルがプログラムそのもの (一時ファイルは後で消える)
                Path exePath = Paths.get(mBaseDir.getAbsolutePath(), mEngine.getExePath());
                Files.createDirectories(exePath.getParent());
                // Parent directories are created first and an existing file is overwritten, so
                // reinstalling replaces the executable.
                Files.copy(zipFile.toPath(), exePath, StandardCopyOption.REPLACE_EXISTING);
            }
        }

        /**
         * 解凍先を取得する。
         */
        protected String getUncompressDirectory(String name) throws IOException {
            // The default unpacks straight into the base directory; subclasses override this to
            // use a subfolder.
            return mBaseDir.getAbsolutePath();
        }

        /**
         * ファイルをダウンロードする。
         *
         * @param url  URL
         * @param file 保存するファイル
         */
        protected void download(String url, File file) throws IOException {
            URL downloadUrl = new URL(url);
            // The 4 KiB buffer is reused: flip exposes the bytes just read for writing, and clear
            // readies it for the next read.
            ByteBuffer buf = ByteBuffer.allocate(1024 * 4);

            try (InputStream in = downloadUrl.openStream();
                 FileOutputStream out = new FileOutputStream(file)) {
                ReadableByteChannel src = Channels.newChannel(in);
                FileChannel dest = out.getChannel();
                int read;

                // Stops at end of stream, when read returns -1, or once the task is cancelled,
                // leaving a partial file for the caller to discard; each chunk advances progress
                // by its byte count.
                while ((read = src.read(buf)) >= 0 && !isCancelled()) {
                    buf.flip();
                    dest.write(buf);
                    buf.clear();
                    mWorkDone += read;
                    updateProgress(mWorkDone, mMaxProgress);
                }

                src.close();
                dest.close();
            }
        }

        /**
         * Downloads to the temp file, which is moved onto the target unless the task was cancelled
         * and is deleted in any case.
         */
        protected void downloadVia(File tmpFile, String url, File target) throws IOException {
            try {
                download(url, tmpFile);
                if (!isCancelled()) {
                    // Moving only after a finished, uncancelled download keeps a half-written file
                    // from ever sitting at the target path, which the subclasses' size checks
                    // would otherwise accept.
                    Files.move(tmpFile.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            } finally {
                // After a successful move the temp path no longer exists, so this does nothing.
                Files.deleteIfExists(tmpFile.toPath());
            }
        }

        // ==================
        // 以下インストール設定
        // ==================

        /**
         * インストールディレクトリを設定する。
         */
        protected void setBaseDirectory(File dir) {
            mBaseDir = dir;
        }

        @Override
        protected void succeeded() {
            // Clearing the message empties any progress label that install bound to it.
            updateMessage("");
            super.succeeded();
        }

        @Override
        protected void failed() {
            updateMessage("");
            super.failed();
        }

        @Override
        protected void cancelled() {
            updateMessage("");
            // Cancellation can end call early, so the temp file is also removed here.
            deleteTempFile();
            super.cancelled();
        }

    }

    /**
     * Leelaインストールタスク.
     */
    public class InstallLeelaTask extends InstallTask {

        @Override
        protected String getUncompressDirectory(String name) {
            // Strips a four-character suffix assumed to be ".zip", e.g. engine.zip unpacks into
            // <base>/engine; the directory is created if missing, and a failure only logs.
            String parent = name.substring(0, name.length() - ".zip".length());
            File dir = new File(mBaseDir.getAbsolutePath(), parent);

            try {
                if (!dir.exists() && !dir.mkdirs()) {
                    LOGGER.warning("cannot make directory " + dir);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return dir.getAbsolutePath();
        }
    }

    /**
     * Leela Zeroインストールタスク.
     */
    public class InstallLeelaZeroTask extends InstallTask {

        @Override
        protected void downloadExtraFile(String name, GtpLocalProcessEngine engine) throws IOException {
            updateMessage(Resources.getString("comp.program.install.downloading.extra"));

            // 重みをダウンロードする
            File modelDir = Paths.get(mBaseDir.getAbsolutePath(), "model", "LeelaZero").toFile();

            // ダウンロード先
            if (!modelDir.exists() && !modelDir.mkdirs()) {
                // Without the model directory, no weights are downloaded or set on the engine.
                LOGGER.warning("Cannot make directory " + modelDir);
                return;
            }

            // 重みファイル名
            JSONObject config = ConfigStore.getInstance().getConfig();
            // The weights URL comes from the ConfigStore entry named by getBestNetworkConfigKey,
            // and the local file name is the last segment of its path.
            URL weightsUrl = new URL(config.getString(getBestNetworkConfigKey()));
            String path = weightsUrl.getPath();
            String filename = path.substring(path.lastIndexOf("/") + 1);
            File weightsFile = new File(modelDir, filename);

            // A file of at least 45,000,000 bytes counts as already downloaded and is reused; a
            // smaller or missing one is fetched through a temp file. Either way the engine must be
            // a LeelaZeroEngine for the cast that sets the weights path.
            if (weightsFile.exists() && weightsFile.length() >= 45_000_000) {
                LOGGER.info(weightsFile + " exists.");
            } else {
                downloadVia(File.createTempFile("LZ-model", ".tmp"), weightsUrl.toString(), weightsFile);
            }

            ((LeelaZeroEngine) engine).setWeightsFile(weightsFile.getAbsolutePath());
        }

        String getBestNetworkConfigKey() {
            // The 40b key is used only when hasLargeMemory is true.
            if (hasLargeMemory()) {
                return "LeelaZ-best-network-40b";
            }

            return "LeelaZ-best-network";
        }
    }

    /**
     * SAIインストールタスク.
     */
    public class InstallSaiTask extends InstallLeelaZeroTask {
        @Override
        String getBestNetworkConfigKey() {
            // SAI reuses the whole Leela Zero weight download and differs only in this key,
            // whatever the memory size.
            return "Sai-best-network";
        }
    }

    /**
     * Katagoインストールタスク.
     */
    public class InstallKatagoTask extends InstallTask {

        @Override
        protected String getUncompressDirectory(String name) {
            // Uses the same suffix stripping as Leela; if the directory cannot be made, the error
            // is logged and shown as the progress message, but the path is still returned.
            String parent = name.substring(0, name.length() - ".zip".length());
            File dir = new File(mBaseDir, parent);

            if (!dir.exists() && !dir.mkdirs()) {
                String msg = Resources.getString("exception.IOException") + ": cannot mkdir() " + dir.getAbsolutePath();
                LOGGER.severe(msg);
                updateMessage(msg);
            }

            return dir.getAbsolutePath();
        }

        @Override
        protected void downloadExtraFile(String name, GtpLocalProcessEngine engine) throws IOException {
            updateMessage(Resources.getString("comp.program.install.downloading.extra"));

            // 重みをダウンロードする
            File modelDir = Paths.get(mBaseDir.getAbsolutePath(), "model", "KataGo").toFile();

            // ダウンロード先
            if (!modelDir.exists() && !modelDir.mkdirs()) {
                // Without the model directory the model is skipped, yet the config file lookup
                // below still runs.
                LOGGER.warning("Cannot make directory " + modelDir);

            } else {
                // 重みファイル名
                JSONObject config = ConfigStore.getInstance().getConfig();
                // The larger model key is used only when hasLargeMemory is true.
                String urlKey = hasLargeMemory() ?
                    "Katago-model-40b" : "Katago-model";
                URL weightsUrl = new URL(config.getString(urlKey));
                String path = weightsUrl.getPath();
                String filename = path.substring(path.lastIndexOf("/") + 1);
                File weightsFile = new File(modelDir, filename);

                // Files of 80,000,000 bytes or more count as present; anything smaller is
                // downloaded again through a temp file, and the engine must be a KataGoEngine for
                // the cast below.
                if (weightsFile.exists() && weightsFile.length() >= 80_000_000) {
                    LOGGER.info(weightsFile + " exists.");
                } else {
                    downloadVia(File.createTempFile("KataGoModel", ".tmp"), weightsUrl.toString(), weightsFile);
                }

                ((KataGoEngine) engine).setModelPath(weightsFile.getAbsolutePath());
            }

            // コンフィグファイル名
            File configFile = null;

            try {
                // Looks in the same directory getUncompressDirectory unpacked into, preferring
                // default_gtp.cfg over gtp_example.cfg; if neither exists, no config is set, and
                // any exception is printed and ignored.
                String parent = name.substring(0, name.length() - ".zip".length());
                File dir = new File(mBaseDir, parent);

                if (new File(dir, "default_gtp.cfg").exists()) {
                    configFile = new File(dir, "default_gtp.cfg");
                } else if (new File(dir, "gtp_example.cfg").exists()) {
                    configFile = new File(dir, "gtp_example.cfg");
                }

                if (configFile != null) {
                    ((KataGoEngine) engine).setConfig(configFile.getPath());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * AQインストールタスク.
     */
    public class InstallAQTask extends InstallTask {
        @Override
        protected void doExtraSetting(Program program) {
            Platform.runLater(() -> {
                ProgramSettingDialog dialog = new ProgramSettingDialog();
                // AQ differs only in asking the dialog for its AQ-specific section before the
                // program is set.
                dialog.getSettingController().showAqSettingDialog(true);
                dialog.getSettingController().setProgram(program);
                dialog.showAndWait();
            });
        }
    }

    /**
     * PhoenixGoインストールタスク.
     */
    public class InstallPhoenixGoTask extends InstallTask {
        @Override
        protected String getUncompressDirectory(String name) throws IOException {
            // PhoenixGo always unpacks into <base>/PhoenixGo, whatever the archive is called.
            // Unlike the other overrides, a failed mkdirs throws, which fails the task and
            // triggers the warning in install's onFailed handler.
            String parent = "PhoenixGo";
            File dir = new File(mBaseDir.getAbsolutePath(), parent);

            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("Cannot make directory " + dir);
            }

            return dir.getAbsolutePath();
        }
    }

}
