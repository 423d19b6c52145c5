/*
 * Backs a dialog for setting up a GTP engine, either a local executable with arguments or a remote
 * server reached by host, port and key. The Local and Remote radio buttons enable one group of
 * fields and disable the other, and a path change fills default arguments and per-engine
 * advanced-setting buttons from an engine object built for that path. The test button starts the
 * engine away from the UI thread and logs every GTP line through a shared listener. It stores the
 * outcome in mOK and fills a blank name from the engine's name and version. setDialog must be
 * called before any test, and getProgram/setProgram convert the form to and from a Program.
 */
package net.calvavio.fujigoban2.fxml_controller;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.stage.FileChooser;

import net.calvavio.fujigoban2.Goban;
import net.calvavio.fujigoban2.Main;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.SgfSaver;
import net.calvavio.fujigoban2.Settings;
import net.calvavio.fujigoban2.TaskExecutor;
import net.calvavio.fujigoban2.computer.CommandExecutorFX;
import net.calvavio.fujigoban2.computer.EngineManager;
import net.calvavio.fujigoban2.computer.Program;
import net.calvavio.fujigoban2.computer.StartEngineService;
import net.calvavio.gtp.GtpExecutionException;
import net.calvavio.gtp.GtpResponse;
import net.calvavio.gtp.engine.AqEngine;
import net.calvavio.gtp.engine.EngineListener;
import net.calvavio.gtp.engine.GtpLocalProcessEngine;
import net.calvavio.gtp.engine.KataGoEngine;
import net.calvavio.gtp.engine.LeelaEngine;
import net.calvavio.gtp.engine.LeelaZeroEngine;
import net.calvavio.gtp.engine.GlobisAqzEngine;
import net.calvavio.gtp.engine.PhoenixGoEngine;
import net.calvavio.gtp.engine.RemoteEngine;
import net.calvavio.gtp.engine.SaiEngine;

public class ProgramSettingController implements Initializable {

    /**
     * Matches only strings made entirely of word characters (letters, digits, underscore),
     * including the empty string; "ab_1" passes while "ab-1" triggers the key warning.
     */
    private final static String KEY_PATTERN = "^\\w*$";
    private final static Logger LOGGER = Logger.getLogger(ProgramSettingController.class.getName());
    @FXML
    private ToggleGroup mToggleGroup;
    @FXML
    private RadioButton mLocal;
    @FXML
    private RadioButton mRemote;
    @FXML
    private TextField mPath;
    @FXML
    private TextField mArgs;
    @FXML
    private TextField mServer;
    @FXML
    private TextField mPort;
    @FXML
    private TextField mKey;
    @FXML
    private Label mTestResult;
    @FXML
    private TextField mName;
    @FXML
    private Button mTestButton;
    @FXML
    private Button mFileChooserButton;
    @FXML
    private Button mAdvancedSettingButton;
    @FXML
    private Button mArgsHelpButton;
    @FXML
    private Button mRemoteHelpButton;
    @FXML
    private TextArea mTestLogTextArea;

    /**
     * Set only through setDialog; testStart and testFinished call mDialog.getDialogPane(), so a
     * test run before setDialog fails with a NullPointerException.
     */
    private Dialog<ButtonType> mDialog;
    /**
     * Outcome of the latest test, false until one succeeds; testOK and testFailed write it at
     * once, possibly from the background task in testRemote, and isProgramOK reads it.
     */
    private boolean mOK;


    /**
     * A single listener instance is attached for each test so the same object can be passed to
     * removeListener during cleanup.
     */
    private final EngineListener mListener = new MyEngineListener();

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Puts the "do test" prompt in the result label before any test has run.
        this.resetTestResult();
        
        // 入力欄の有効化・無効化
        mPath.disableProperty().bind(mRemote.selectedProperty());
        mArgs.disableProperty().bind(mRemote.selectedProperty());
        mFileChooserButton.disableProperty().bind(mRemote.selectedProperty());
        mArgsHelpButton.disableProperty().bind(mRemote.selectedProperty());
        mAdvancedSettingButton.disableProperty().bind(mRemote.selectedProperty());

        mServer.disableProperty().bind(mLocal.selectedProperty());
        mPort.disableProperty().bind(mLocal.selectedProperty());
        mKey.disableProperty().bind(mLocal.selectedProperty());
        // キーに使用できない文字が含まれていれば警告する。
        mKey.textProperty().addListener((observable, oldValue, newValue) -> {
            // Checked on every edit, so typing "a-b" warns once at "a-" and again at "a-b"; the
            // text is still kept, because only a warning is shown.
            if (!mKey.getText().matches(KEY_PATTERN)) {
                Goban.showWarning(Resources.getString("comp.program.setting.key.error"));
            }
        });
        // パス欄の内容が変わったときの処理
        mPath.textProperty().addListener((observable, oldValue, newValue) -> onPathChanged(newValue));
    }



    // テキストフィールド内に記名されているパスの横にある「...」ボタンを押下したときのイベント処理
    @FXML
    private void showFileChooserDialog() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(Resources.getString("comp.program.setting.filechooser.title"));
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter(Resources.getString("filechooser.allFiles"), "*"),
                new FileChooser.ExtensionFilter(Resources.getString("filechooser.application"), "*.exe")
        );
        File file;
        // The chooser opens in the current program's folder only when the path names a readable
        // file whose parent folder is also readable; otherwise the chooser's default folder is
        // used.
        if(this.getPath() != null &&
                ((file = new File(this.getPath())).canRead() && file.getParentFile() != null && file.getParentFile().canRead())){
            fileChooser.setInitialDirectory(file.getParentFile());
        }
        // Only executable files are taken. The arguments are cleared first because updateArgs,
        // reached through setPath, loads default arguments only when the argument field is empty.
        if((file = fileChooser.showOpenDialog(null)) != null && file.canExecute()){
            mArgs.setText("");
            this.setPath(file.getAbsolutePath());
        }
    }

    // テストボタン押下のイベント処理
    @FXML
    private void test() {
        // Local mode needs a non-empty path and remote mode needs non-empty server and port (the
        // key may be blank). A missing value marks the test failed without showing an error
        // dialog.
        mTestLogTextArea.clear();
        if(mLocal.isSelected()) {
            if (this.getPath().isEmpty()) {
                this.testFailed();
                return;
            }
            this.testLocal();
            return;
        }
        if(!mServer.getText().isEmpty() && !mPort.getText().isEmpty()){
            this.testRemote();
            return;
        }
        this.testFailed();
    }

    private void testRemote(){
        // testStart touches UI nodes directly, so it runs on the calling thread before the
        // background task; later UI updates go through Platform.runLater.
        this.testStart();
        TaskExecutor.execute(() -> {
            RemoteEngine engine = null;
            try {
                LOGGER.info("Test start");
                String host = mServer.getText().trim();
                // A port that is not a number, such as "abc", throws NumberFormatException here
                // and ends in the catch block, which reports the exception message.
                int port = Integer.parseInt(mPort.getText());
                String key = mKey.getText().trim();
                engine = new RemoteEngine(host, port, key);
                engine.addListener(mListener);
                engine.setTimeout(300);
                engine.start();

                RemoteEngine engineCopy = engine;
                GtpResponse resp;
                // Waits up to 30 seconds for the name reply and takes its first line only if the
                // reply exists and succeeded; otherwise the name is empty and the test fails with
                // the reply text or "null response".
                String name = (resp = engine.submit("name").get(30, TimeUnit.SECONDS).getResponse()) != null && resp.isSuccess() ? resp.getFirstLine() : "";
                if(name == null || name.isEmpty()){
                    this.testFailed((resp != null) ? resp.toString() : "null response");
                    return;
                }
                RemoteEngine engineAlias = engine;
                // The version reply is used without a success check, unlike the name reply.
                String version = engine.submit("version").get(30, TimeUnit.SECONDS).getResponse().getFirstLine();
                // Only a blank name field is filled. For a name "Engine" and version "2.0" the
                // result is "Engine 2.0 (R)".
                if(this.getName().isEmpty()) {
                    this.setName(name + ' ' + version + " (R)");
                }
                LOGGER.info("Test OK");
                this.testOK();
            }catch(Exception e){
                e.printStackTrace();
                // The error text is the exception message, a newline, then the cause's text or
                // nothing if there is no cause.
                String cause = e.getCause() != null ? e.getCause().toString() : "";
                this.testFailed(e.getMessage() + '\n' + cause);
            }finally {
                this.testFinished();
                if(engine != null){
                    engine.removeListener(mListener);
                    engine.reset();
                }
            }
        });
    }

    private void testLocal(){
        File file = new File(this.getPath());
        // This check runs before testStart, so a non-executable path fails at once and the test
        // button is never disabled.
        if(!file.canExecute()){
            this.testFailed(getPath() + " is not executable.");
            return;
        }
        this.testStart();

        // A fresh engine object chosen by SgfSaver.createEngine from the path; its type decides
        // which engine class runs the command.
        GtpLocalProcessEngine engine = getEngine();
        String[] command = this.getCommand();
        LOGGER.info("Test start");
        engine.setCommand(command);
        engine.addListener(mListener);

        // エンジン起動
        engine.setTimeout(300 * 12);
        // The service starts the engine; on failure the listener is detached, the engine reset,
        // and the exception message, or an empty string, is reported before the button is
        // re-enabled.
        StartEngineService startEngineService = new StartEngineService(engine);
        startEngineService.setOnFailed(event -> {
            engine.removeListener(mListener);
            engine.reset();
            String reason = (startEngineService.getException() != null) ?
                    startEngineService.getException().getMessage() : "";
            this.testFailed(reason);
            this.testFinished();
        });
        startEngineService.setOnSucceeded(event -> {
            LOGGER.info("onSucceeded");
            // The name comes from engine.getName(), while the version is read by sending a raw
            // "version" command with a 5-second limit and taking the first output line.
            String name = engine.getName();
            try {
                List<String> out = engine.executeRawWithTimeout("version", 5, TimeUnit.SECONDS);
                String version = out.get(0);
                if (this.getName().isEmpty()) {
                    this.setName(name + ' ' + version);
                    // The "ProgramChooser" setting is written immediately with the same text,
                    // whereas setName only schedules the field update on the FX thread.
                    Settings.putString("ProgramChooser", name + ' ' + version);

                }
                LOGGER.info("Test OK");
                // On success the engine is not reset, unlike the failure paths; its timeout is
                // lowered to 30 and it stays running for EngineManager.
                engine.setTimeout(30);	// 30 sec.
                this.testOK();
                // The started engine is registered with EngineManager only once the version query passed.
                EngineManager.getInstance().addEngine(engine, true);
            }catch(GtpExecutionException e){
                // A failed version query detaches the listener, resets the engine and marks the
                // test failed with no error dialog.
                e.printStackTrace();
                engine.removeListener(mListener);
                engine.reset();
                this.testFailed();
            }finally {
                // Re-enables the button after both the success and the failure branch.
                this.testFinished();
            }
        });
        startEngineService.setOnCancelled(event -> LOGGER.info("onCancelled"));
        startEngineService.start();
    }

    // パス欄の内容が変わったイベント処理
    private void onPathChanged(String path){
        if(path == null) return;
        // Only paths ending in "AQ" or "AQ.exe" qualify; "/opt/aq/AQ" matches but "/opt/aq/AQ2"
        // does not. I/O errors are printed and otherwise ignored.
        if(path.endsWith("AQ") || path.endsWith("AQ.exe")){
            try {
                this.setAqSaveLog(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void setAqSaveLog(String path) throws IOException {
        File program = new File(path);
        if(!program.canRead()) return;
        // config.txt is looked up next to the program; the method returns silently if the program
        // or the config file can't be read.
        File config = new File(program.getParentFile(), "config.txt");
        if(!config.canRead()) return;
        List<String> lines = Files.readAllLines(config.toPath());
        List<String> data = new ArrayList<>();
        // Every line starting with "--save_log=" becomes "--save_log=on" and all other lines are
        // kept in order. If no such line exists, the file is rewritten unchanged rather than given
        // a new line.
        for(String rawLine : lines){
            final String line = rawLine;
            if(line.startsWith("--save_log=")){
                data.add("--save_log=on");
            }else{
                data.add(line);
            }
        }
        // TRUNCATE_EXISTING matters when the new text is shorter, for example "--save_log=off"
        // becoming "--save_log=on"; without it, bytes of the old content would remain at the end
        // of the file.
        Files.write(config.toPath(), data, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);
    }

    protected void appendLog(final String text){
        // The append is posted with Platform.runLater, so listener callbacks from any thread can
        // log; each text is followed by a newline.
        Platform.runLater(() -> {
            mTestLogTextArea.appendText(text);
            mTestLogTextArea.appendText("\n");
        });
    }

    @FXML
    public void helpArgs(){
        // Does nothing when no path is set.
        if(this.getPath().isEmpty()) return;
        this.showCommandHelp();
    }

    private void showCommandHelp(){
        // Runs the program with "--help", waiting at most 10 seconds, and copies its output into
        // the log area; any failure is only printed.
        CommandExecutorFX executor = new CommandExecutorFX();
        List<String> command = new ArrayList<>();
        command.add(this.getPath());
        command.add("--help");
        try {
            String result = executor.runProcess(command, 10, TimeUnit.SECONDS);
            this.appendLog(result);
        } catch (IOException | InterruptedException | ExecutionException | TimeoutException e) {
            e.printStackTrace();
        }
    }
    private String[] getCommand(){
        // Args are split on each single whitespace character. For example, "-g -w x" gives 3
        // tokens and a command of length 4; no args give no tokens.
        String[] splitedArgs = this.getArgs().isEmpty() ? new String[0] : this.getArgs().split("\\s");
        // Because the split is on single characters, two spaces in a row yield an empty token, so
        // "-g  -w" gives "-g", "", "-w" and a command of length 4.
        final String[] command = new String[splitedArgs.length + 1];
        // The path goes to the process as one argument, spaces and all.
        command[0] = this.getPath();
        System.arraycopy(splitedArgs, 0, command, 1, splitedArgs.length);
        return command;
    }
    // Remote Engineの「？」情報ボタンを押下したときのイベント処理
    @FXML
    public void helpRemote(){
        // The help page address is the "homepage" resource with "pc.xhtml#remote" appended, opened
        // on a background task.
        TaskExecutor.execute(() -> Main.openUrl(URI.create(Resources.getString("homepage") + "pc.xhtml#remote").toString()));
    }

    // 以下、プライベートメソッド。

    private void testStart() {
        // Touches UI nodes directly, so it must run on the FX thread; both test paths call it
        // before starting background work.
        mTestResult.setText(Resources.getString("comp.program.setting.testing"));
        mTestButton.setDisable(true);
        mDialog.getDialogPane().setCursor(Cursor.WAIT);
    }
    private void testFinished(){
        // Wrapped in runLater because testRemote calls it from a background task.
        Platform.runLater(() -> {
            mTestButton.setDisable(false);
            mDialog.getDialogPane().setCursor(Cursor.DEFAULT);
        });
    }
    private void testOK(){
        // mOK changes at once, but the label text is updated later on the FX thread.
        mOK = true;
        Platform.runLater(() -> mTestResult.setText("OK"));
    }
    private void testFailed(){
        this.testFailed("");
    }
    /**
     * The label always shows the failed text, while an error dialog appears only for a non-null,
     * non-empty message.
     */
    private void testFailed(String message) {
        mOK = false;
        Platform.runLater(() -> {
            mTestResult.setText(Resources.getString("comp.program.setting.failed"));
            if(message != null && !message.isEmpty()){
                Goban.showError(message);
            }
        });
    }
    // 以下、ゲッター・セッター。
    public String getPath(){
        return mPath.getText();
    }

    public void setPath(String value) {
        // setText triggers the path listener, so the AQ config update in onPathChanged runs before
        // updateArgs.
        mPath.setText(value);
        this.updateArgs();
    }

    private void updateArgs() {
        // User-entered arguments are never overwritten; defaults load only into an empty field.
        // The type checks run in the order shown, and the first match returns, so an engine
        // matching several types gets the first branch's buttons.
        if(!this.getArgs().isEmpty()) return;
        GtpLocalProcessEngine engine = this.getEngine();
        this.setArgs(engine.loadCommandList());
        if (engine instanceof SaiEngine) {
            mArgsHelpButton.setVisible(true);
            mAdvancedSettingButton.setVisible(true);
            // setOnAction replaces any earlier handler, so switching between engine paths never
            // stacks actions.
            mAdvancedSettingButton.setOnAction(event -> showSaiSettingDialog());
            return;
        }
        if (engine instanceof LeelaZeroEngine) {
            mArgsHelpButton.setVisible(true);
            mAdvancedSettingButton.setVisible(true);
            mAdvancedSettingButton.setOnAction(event -> showLeelaSettingDialog(true));
            return;
        }
        if (engine instanceof LeelaEngine) {
            mArgsHelpButton.setVisible(true);
            mAdvancedSettingButton.setVisible(true);
            mAdvancedSettingButton.setOnAction(event -> showLeelaSettingDialog(false));
            return;
        }
        if (engine instanceof KataGoEngine) {
            mArgsHelpButton.setVisible(true);
            mAdvancedSettingButton.setVisible(true);
            mAdvancedSettingButton.setOnAction(event -> showKatagoSettingDialog());
            return;
        }
        if (engine instanceof AqEngine) {
            mArgsHelpButton.setVisible(false);
            mAdvancedSettingButton.setVisible(true);
            // The result label is reset because the AQ dialog changes the engine's settings and a
            // new test is needed.
            mAdvancedSettingButton.setOnAction((event -> {
                this.resetTestResult();
                this.showAqSettingDialog(false);
            }));
            return;
        }
        // Both buttons are hidden; any handler left on the advanced button from an earlier engine
        // stays attached but can't be clicked.
        if (engine instanceof GlobisAqzEngine) {
            mArgsHelpButton.setVisible(false);
            mAdvancedSettingButton.setVisible(false);
            return;
        }
        if (engine instanceof PhoenixGoEngine) {
            mArgsHelpButton.setVisible(false);
            mAdvancedSettingButton.setVisible(true);
            mAdvancedSettingButton.setOnAction(event -> {
                this.resetTestResult();
                // Opens the "etc" folder beside the program only if it exists; otherwise the click
                // does nothing.
                File parent = new File(this.getPath()).getParentFile();
                File dir;
                if((dir = new File(parent, "etc")).exists()){
                    this.openDirectory(dir);
                }
            });
            return;
        }
        // Default engine
        mArgsHelpButton.setVisible(true);
        mAdvancedSettingButton.setVisible(false);
    }

    private GtpLocalProcessEngine getEngine(){
        // Each call builds a new engine object, so updateArgs and testLocal each work with their
        // own instance.
        return SgfSaver.createEngine(this.getPath());
    }

    private void openDirectory(final File dir){
        TaskExecutor.execute(() -> {
            try {
                // Runs on a background task; an unreadable folder is skipped silently and a
                // warning is shown only when the desktop API is unavailable.
                if (Desktop.isDesktopSupported()) {
                    if (!dir.canRead()) return;
                    Desktop.getDesktop().open(dir);
                    return;
                }
                Goban.showWarning("Desktop.isDesktopSupported() returned false.");
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    private void showKatagoSettingDialog(){
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(Resources.getString("comp.program.setting.filechooser.model.title"));
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter(Resources.getString("filechooser.allFiles"), "*"),
                new FileChooser.ExtensionFilter("Network weights", "*.txt", "*.gz")
        );
        fileChooser.setInitialDirectory(getModelDirectory());
        File file;
        // A chosen weights file replaces the arguments and starts a test. For model "/m/w.gz" and
        // a "/k/default_gtp.cfg" beside the program, the arguments become "gtp -model /m/w.gz
        // -config /k/default_gtp.cfg".
        if ((file = fileChooser.showOpenDialog(null)) != null && file.canRead()) {
            mArgs.setText(new StringBuilder("gtp -model ")
                    .append(file.getAbsolutePath())
                    .append(this.getKatagoConfigParameter())
                    .toString()
            );
            test();
        }
    }

    private String getKatagoConfigParameter(){
        try{
            File dir;
            // The returned text starts with a space so it can be appended directly.
            // "default_gtp.cfg" is preferred over "gtp_example.cfg", and a missing parent, a
            // missing file or any exception yields "".
            if((dir = new File(mPath.getText()).getParentFile()) == null) return "";
            if(new File(dir, "default_gtp.cfg").exists()){
                return new StringBuilder(" -config ").append(new File(dir, "default_gtp.cfg").getPath()).toString();
            }
            if(new File(dir, "gtp_example.cfg").exists()){
                return new StringBuilder(" -config ").append(new File(dir, "gtp_example.cfg").getPath()).toString();
            }
            return "";
        }catch(Exception e){
            return "";
        }
    }

    private File getModelDirectory(){
        // Tries the "model" folder under FujiGoban/Programs in the user's home, then
        // FujiGoban/Programs, then the home folder itself.
        final File home = new File(System.getProperty("user.home"));
        final File programs = new File(home, "FujiGoban/Programs");
        File model;
        if((model = new File(programs, "model")).exists()){
            return model;
        }
        return programs.exists() ? programs : home;
    }

    private void showLeelaSettingDialog(final boolean leelaZero){
        try {
            URL location = Resources.getFxmlUrl("LeelaSetting.fxml");

            FXMLLoader fxmlLoader = new FXMLLoader(location, Resources.getBundle());
            DialogPane pane = fxmlLoader.load();

            LeelaSettingController ctrl = fxmlLoader.getController();
            // The Leela dialog is seeded with the current arguments and the zero-variant flag;
            // pressing OK replaces the arguments with the dialog's parameters and retests, while
            // Cancel changes nothing.
            ctrl.setLeelaZero(leelaZero);
            ctrl.setArgs(mArgs.getText());

            Dialog<ButtonType> dialog = new Dialog<>();
            dialog.setTitle(Resources.getString("comp.program.setting"));
            dialog.setDialogPane(pane);
            dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
            dialog.setResizable(true);
            dialog.getDialogPane().setMinSize(200, 200);

            Optional<ButtonType> result = dialog.showAndWait();
            if (result.isPresent() && (result.get() == ButtonType.OK)) {
                mArgs.setText(ctrl.getParameters());
                dialog.close();
                this.test();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showSaiSettingDialog(){
        try {
            URL location = Resources.getFxmlUrl("SaiSetting.fxml");

            FXMLLoader fxmlLoader = new FXMLLoader(location, Resources.getBundle());
            DialogPane pane = fxmlLoader.load();

            SaiSettingController ctrl = fxmlLoader.getController();
            // The same flow as the Leela dialog, always passing true for setLeelaZero.
            ctrl.setLeelaZero(true);
            ctrl.setArgs(mArgs.getText());

            Dialog<ButtonType> dialog = new Dialog<>();
            dialog.setTitle(Resources.getString("comp.program.setting"));
            dialog.setDialogPane(pane);
            dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
            dialog.setResizable(true);
            dialog.getDialogPane().setMinSize(200, 200);

            Optional<ButtonType> result = dialog.showAndWait();
            if (result.isPresent() && (result.get() == ButtonType.OK)) {
                mArgs.setText(ctrl.getParameters());
                dialog.close();
                this.test();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    void showAqSettingDialog(final boolean useDefaultSetting){
        try {
            URL location = Resources.getFxmlUrl("AqSetting.fxml");

            FXMLLoader fxmlLoader = new FXMLLoader(location, Resources.getBundle());
            DialogPane pane = fxmlLoader.load();

            AqSettingController ctrl = fxmlLoader.getController();
            File parent;
            // The program's folder must be writable because the dialog saves AQ settings there;
            // otherwise the IOException message is shown in the result label.
            if(!(parent = new File(this.getPath()).getParentFile()).canWrite()){
                throw new IOException(parent.getAbsolutePath() + " is not writable.");
            }
            ctrl.setDirectory(parent);
            ctrl.useDefaultSetting(useDefaultSetting);

            Dialog<ButtonType> dialog = new Dialog<>();
            dialog.setTitle(Resources.getString("comp.program.setting"));
            dialog.setDialogPane(pane);
            dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
            dialog.setResizable(true);
            dialog.getDialogPane().setMinSize(200, 200);
            Optional<ButtonType> result = dialog.showAndWait();
            if (result.isPresent() && (result.get() == ButtonType.OK)) {
                // Arguments are cleared before saving, and save runs before test so the test
                // starts the engine with the new settings.
                mArgs.setText("");
                dialog.close();
                ctrl.save();
                this.test();
            }
        } catch (IOException e) {
            e.printStackTrace();
            mTestResult.setText(e.getMessage());
        }
    }
    private void resetTestResult() {
        // Shows the prompt to run a test, used at startup and before the AQ and PhoenixGo advanced
        // actions.
        mTestResult.setText(Resources.getString("comp.program.setting.doTest"));
    }
    public String getArgs() {
        return mArgs.getText();
    }

    public void setArgs(String value) {
        mArgs.setText(value);
    }

    public String getName(){
        return mName.getText();
    }

    public void setName(String value){
        // The update is queued on the FX thread, so getName called right after this may still
        // return the old text.
        Platform.runLater(() -> mName.setText(value));
    }

    public void setDialog(Dialog<ButtonType> dialog) {
        this.mDialog = dialog;
    }

    /**
     * Reports only the latest test's outcome; getProgram does not consult it.
     */
    boolean isProgramOK(){
        return mOK;
    }
    public Program getProgram(){
        Program program = new Program();
        program.setName(this.getName());
        if(mLocal.isSelected()) {
            program.setPath(this.getPath());
            // Local arguments are split on each whitespace character; an empty argument field
            // gives one empty string.
            String[] args = this.getArgs().split("\\s");
            program.setArgs(args);
        }else{
            // Remote settings are packed into the path as "host:port:key", for example
            // "host1:2000:abc", with each part trimmed.
            String remoteSpec = String.join(":", mServer.getText().trim(), mPort.getText().trim(), mKey.getText().trim());
            program.setPath(remoteSpec);
        }
        return program;
    }
    /**
     * A null program is ignored. A remote program selects Remote and fills server, port and key
     * from its parsed path without testing. A local program sets the path, which may load default
     * arguments, then overwrites them with the stored arguments joined by single spaces and tests
     * at once. The name is set last in both cases.
     */
    public void setProgram(Program program){
        if(program == null) return;
        if(program.isRemote()){
            mRemote.setSelected(true);
            Program.Remote re = Program.parseRemote(program.getPath());
            mServer.setText(re.getHost());
            mPort.setText(String.valueOf(re.getPort()));
            mKey.setText(re.getKey());
        }else {
            this.setPath(program.getPath());
            this.setArgs(String.join(" ", program.getArgs()));
            this.test();
        }
        this.setName(program.getName());
    }

    /**
     * Sends each written, read and error text to the log area unchanged, one entry per call.
     */
    private class MyEngineListener implements EngineListener {

        @Override
        public void onWrite(final String text) {
            appendLog(text);
        }

        @Override
        public void onRead(final String text) {
            appendLog(text);
        }

        @Override
        public void onError(final String text) {
            appendLog(text);
        }

    }
}
