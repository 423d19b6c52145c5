/*
 * Manages the list of configured engine programs in a settings window. It keeps a name list for
 * the ListView and a parallel program list in the same order. New and edited programs come from a
 * setting dialog, while automatic installation goes through an engine choice dialog and an install
 * dialog. On macOS, installation instructions are shown instead of automatic setup. addProgram
 * replaces or appends an entry and then saves the whole list through Programs.
 */
package net.calvavio.fujigoban2.fxml_controller;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextArea;
import javafx.stage.Modality;

import net.calvavio.fujigoban2.Goban;
import net.calvavio.fujigoban2.Main;
import net.calvavio.fujigoban2.OsDetector;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.computer.AutoSetting;
import net.calvavio.fujigoban2.computer.InstallDialog;
import net.calvavio.fujigoban2.computer.Program;
import net.calvavio.fujigoban2.computer.ProgramSettingDialog;
import net.calvavio.fujigoban2.computer.Programs;

public class ProgramListController implements Initializable {
    private static final String LINK_URL = Resources.getString("comp.program.setting.auto.link.url");
    /**
     * Kept index-aligned with mNames: the program at position i is the one whose name is shown at
     * row i, and every insert or removal touches both lists.
     */
    private List<Program> mPrograms;
    private final ObservableList<String> mNames = FXCollections.observableArrayList();
    @FXML
    private ListView<String> mListView;
    @FXML
    private Button mEditButton;
    @FXML
    private Button mDeleteButton;

    @FXML
    private Button mAutoSettingButton;
    @FXML
    private Button mMacKatagoButton;
    @FXML
    private Hyperlink mLink;
    @FXML
    private ProgressIndicator mProgressIndicator;
    @FXML
    private Label mProgressLabel;
    @FXML
    private Button mCancelButton;

    private InstallController.InstallService mInstallService;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        mListView.setItems(mNames);
        mPrograms = new ArrayList<>(Programs.getInstance().loadPrograms().values());
        mPrograms.forEach(p -> mNames.add(p.getName()));
        // Edit and Delete stay disabled while no row is selected, which is when the selected index
        // is -1.
        mEditButton.disableProperty().bind(mListView.getSelectionModel().selectedIndexProperty().isEqualTo(-1));
        mDeleteButton.disableProperty().bind(mListView.getSelectionModel().selectedIndexProperty().isEqualTo(-1));

        mLink.setOnAction(event -> Main.openUrl(LINK_URL));
        if (OsDetector.isMac()) {
            mAutoSettingButton.setVisible(false);
            mMacKatagoButton.setVisible(true);
        } else {
            mAutoSettingButton.setDefaultButton(true);
            mAutoSettingButton.setVisible(true);
            mMacKatagoButton.setVisible(false);
        }
    }

    @FXML
    private void onNew() {
        openSettingDialog(null);
    }

    @FXML
    private void onEdit() {

        int index = mListView.getSelectionModel().getSelectedIndex();
        // Edit also checks the upper bound in case the two lists differ in length.
        if (index >= 0 && index < mPrograms.size()) {
            openSettingDialog(mPrograms.get(index));
        }

    }

    @FXML
    private void onDelete() {
        int index = mListView.getSelectionModel().getSelectedIndex();
        if (index >= 0) {
            // Removing at the same index from both lists keeps names and programs aligned.
            mNames.remove(index);
            mPrograms.remove(index);
        }
    }

    @FXML
    private void onAutoSetting() {
        List<AutoSetting.Engine> engines = AutoSetting.loadEngines();
        if (!engines.isEmpty()) {
            showChooseEngineDialog(engines);
        } else {
            Goban.showWarning("No engine for " + System.getProperty("os.name"));
        }
    }

    @FXML
    private void onMacKatago() {
        TextArea textArea = new TextArea(Resources.getString("comp.program.setting.mac.katago.text"));
        textArea.setWrapText(true);
        textArea.setPrefSize(480, 320);
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle("Katago for Mac");
        alert.setHeaderText("How to install:");
        alert.getDialogPane().setContent(textArea);
        alert.setResizable(true);
        alert.getDialogPane().setMinSize(200, 200);
        alert.showAndWait();
    }

    @FXML
    private void onCancelInstall() {
        // The install service only exists once an install has started. Either way, the progress
        // controls are hidden and the auto-setting button is enabled again.
        if (mInstallService != null && mInstallService.isRunning()) {
            mInstallService.cancel();
        }
        setInstalling(false);
    }
    // ------------------------------------------------------------- private //
    private void showChooseEngineDialog(List<AutoSetting.Engine> engines) {
        // Names are mapped in engine order, so a chosen name's index in choices is also its index
        // in engines.
        List<String> choices = engines.stream().map(AutoSetting.Engine::getName).collect(Collectors.toList());
        // The dialog starts with no default selection.
        ChoiceDialog<String> dialog = new ChoiceDialog<>(null, choices);
        dialog.initModality(Modality.APPLICATION_MODAL);
        dialog.setTitle(Resources.getString("comp.program.setting.auto"));
        dialog.setHeaderText(Resources.getString("comp.program.setting.auto.choose")
                + "\n" + Resources.getString("comp.program.setting.auto.notes"));
        dialog.setResizable(true);
        dialog.getDialogPane().setMinSize(200, 200);

        Optional<String> result = dialog.showAndWait();
        if (result.isPresent()) {
            String str = result.get();
            // An engine whose name is already in the list is not installed again.
            if (mNames.contains(str)) {
                Goban.showInfo(Resources.getString("comp.program.setting.alreadyInstalled"));
                return;
            }
            int index = choices.indexOf(str);
            showInstallDialog(engines.get(index));
        }
    }

    private void showInstallDialog(AutoSetting.Engine engine) {
        InstallDialog dialog = new InstallDialog(engine);
        Optional<ButtonType> result = dialog.showAndWait();

        // Only the install button starts work. The button stays disabled and progress is shown
        // until the callback runs, which adds the program if one was produced and then restores
        // the controls.
        if (result.isPresent() && result.get() == InstallDialog.INSTALL_BUTTON) {
            Node installButton = dialog.getDialogPane().lookupButton(InstallDialog.INSTALL_BUTTON);
            installButton.setDisable(true);
            setInstalling(true);
            Runnable callback = () -> {
                Program program = dialog.getInstallController().getProgram();
                if (program != null) {
                    addProgram(program);
                }
                installButton.setDisable(false);
                setInstalling(false);
            };
            dialog.getInstallController().setProgressIndicator(mProgressIndicator);
            dialog.getInstallController().setProgressLabel(mProgressLabel);
            // The returned service is kept so onCancelInstall() can cancel it.
            mInstallService = dialog.getInstallController().install(callback);
        }
    }
    /**
     * true shows the progress indicator, label and cancel button and disables auto setting. false
     * reverses all four.
     */
    private void setInstalling(boolean b) {
        mAutoSettingButton.setDisable(b);
        mProgressIndicator.setVisible(b);
        mProgressLabel.setVisible(b);
        mCancelButton.setVisible(b);
    }

    private void openSettingDialog(Program program) {
        ProgramSettingDialog dialog = new ProgramSettingDialog();
        ProgramSettingController ctrl = dialog.getSettingController();
        // Position of the edited program, or -1 for a new entry.
        int oldIndex = program == null ? -1 : mPrograms.indexOf(program);
        ctrl.setProgram(program);
        Optional<ButtonType> result = dialog.showAndWait();
        if (result.isPresent() && result.get() == ButtonType.OK) {
            // A program that has not passed the setting controller's check is not stored, and the
            // user gets a warning.
            if (ctrl.isProgramOK()) {
                Program edited = ctrl.getProgram();
                // A renamed program no longer matches its old entry by name, so that entry is dropped.
                if (oldIndex >= 0 && !mNames.get(oldIndex).equals(edited.getName())) {
                    mNames.remove(oldIndex);
                    mPrograms.remove(oldIndex);
                }
                addProgram(edited);
            } else {
                Goban.showWarning(Resources.getString("comp.program.setting.doTest"));
            }
        }
    }

    // Replaces the program with the same name, otherwise appends it.
    private void addProgram(Program program) {
        String name = program.getName();
        if (mNames.contains(name)) {
            // Both lists share positions, so the name's index in mNames identifies the program to
            // replace in mPrograms, keeping its place in the list.
            int index = mNames.indexOf(name);
            mPrograms.remove(index);
            mPrograms.add(index, program);
        } else {
            mNames.add(name);
            mPrograms.add(program);
        }
        save();
    }

    /**
     * Writes the whole current program list through the shared Programs instance, which is what
     * initialize() loads from.
     */
    public void save() {
        Programs.getInstance().savePrograms(mPrograms);
    }
}
