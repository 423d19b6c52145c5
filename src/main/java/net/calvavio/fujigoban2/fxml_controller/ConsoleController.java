/*
 * Runs a GTP console against a computer engine. setEngine starts a background list_commands
 * request whose results fill the list. send runs the text-field command on another background
 * service and appends the echo and the response to the text area. setParent must be called before
 * sending, because send and the services switch the wait and default cursor on that node.
 * Selecting a list item copies it into the text field, a click on one of the listed no-argument
 * commands sends it at once, and shutdown cancels running services and closes the log viewer.
 */
package net.calvavio.fujigoban2.fxml_controller;

import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.Parent;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import net.calvavio.fujigoban2.components.LogViewer;
import net.calvavio.fujigoban2.computer.AbstractCommandService;
import net.calvavio.fujigoban2.Goban;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.gtp.GtpCommand;
import net.calvavio.gtp.GtpData;
import net.calvavio.gtp.engine.GtpComputerEngine;

public class ConsoleController implements Initializable {

    @FXML
    private TextArea mTextArea;
    @FXML
    private ListView<String> mListView;
    @FXML
    private TextField mTextField;
    private GtpComputerEngine mEngine;
    private LogViewer mLogViewer;
    /**
     * Commands that need no argument, so a click can send them directly; any other command is only
     * copied into the text field for editing.
     */
    private final Set<String> NO_ARG_COMMANDS = new HashSet<>(
            Arrays.asList(
                    "protocol_version",
                    "name",
                    "version",
                    "list_commands",
                    "clear_board",
                    "undo",
                    "final_score",
                    "showboard"));
    private Parent mParent;
    private ConsoleCommandService mConsoleCommandService;
    private ListCommandsService mListCommandsService;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Also fires when the selection is cleared, in which case newValue is null.
        mListView.getSelectionModel().selectedItemProperty().addListener(
                (observable, oldValue, newValue) -> mTextField.setText(newValue));
    }

    public void shutdown() {
        if (mConsoleCommandService != null && mConsoleCommandService.isRunning()) {
            mConsoleCommandService.cancel();
        }
        if (mListCommandsService != null && mListCommandsService.isRunning()) {
            mListCommandsService.cancel();
        }
        if (mEngine != null && mLogViewer != null) {
            mLogViewer.close();
        }
    }

    @FXML
    public void onMouseClicked() {
        String item;
        if ((item = mListView.getSelectionModel().getSelectedItem()) != null
                && NO_ARG_COMMANDS.contains(item)) {
            mTextField.setText(item);
            send();
        }
    }

    @FXML
    public void send() {
        // The cursor stays WAIT until the service reports success, failure or cancellation, each
        // of which resets it; the quit path resets it directly.
        mParent.setCursor(Cursor.WAIT);
        String cmd = mTextField.getText().trim();
        mTextArea.appendText("\n");
        mTextArea.appendText(cmd);
        mTextArea.appendText("\n");
        // "quit" is never sent to the engine; instead it cancels the services and closes the log
        // viewer here.
        if ("quit".equals(cmd)) {
            shutdown();
            mParent.setCursor(Cursor.DEFAULT);
            return;
        }
        // Each command gets its own service instance carrying the trimmed text.
        mConsoleCommandService = new ConsoleCommandService(mEngine, cmd);
        mConsoleCommandService.start();
    }

    public void appendText(String text) {
        if (text != null) {
            // The append is posted with Platform.runLater so callers off the FX thread can use
            // this method; null text is ignored.
            Platform.runLater(() -> {
                mTextArea.appendText(text);
                mTextArea.appendText("\n");
            });
        }
    }

    public void setEngine(GtpComputerEngine engine) {
        mEngine = engine;
        // The command list is requested as soon as the engine is set.
        mListCommandsService = new ListCommandsService(engine);
        mListCommandsService.start();
    }

    public void openLogViewer() {
        // The viewer is created once and reused, so later calls only retitle and reshow it.
        if (mLogViewer == null) {
            mLogViewer = new LogViewer(mEngine);
        }
        mLogViewer.setTitle(Resources.getString("comp.program.console") + " " + Resources.getString("log"));
        mLogViewer.show();
    }

    public void setParent(Parent parent) {
        mParent = parent;
    }

    private class ConsoleCommandService extends AbstractCommandService {

        private final String mCommand;

        public ConsoleCommandService(GtpComputerEngine engine, String cmd) {
            super(engine);
            mCommand = cmd;
        }

        @Override
        protected GtpCommand getCommand() {
            return GtpCommand.parse(mCommand);
        }

        @Override
        protected void succeeded() {
            super.succeeded();
            // getValue holds the GtpData returned for the command, and its response is appended
            // followed by a newline.
            GtpData data = getValue();
            mTextArea.appendText(data.getResponse().toString());
            mTextArea.appendText("\n");
            mParent.setCursor(Cursor.DEFAULT);
        }

        @Override
        protected void failed() {
            super.failed();
            // This echoes the command that this service sent.
            mTextArea.appendText(mCommand);
            mTextArea.appendText("failed. \n");
            mParent.setCursor(Cursor.DEFAULT);
        }

        @Override
        protected void cancelled() {
            super.cancelled();
            mParent.setCursor(Cursor.DEFAULT);
        }
    }

    private class ListCommandsService extends AbstractCommandService {

        public ListCommandsService(GtpComputerEngine engine) {
            super(engine);
        }

        @Override
        protected GtpCommand getCommand() {
            return GtpCommand.parse("list_commands");
        }

        @Override
        protected void succeeded() {
            super.succeeded();
            // Each element of the list_commands response becomes one list entry, appended after
            // any existing items.
            List<String> commands = getValue().getResponse().stream().collect(Collectors.toList());
            mListView.getItems().addAll(commands);
        }

        @Override
        protected void failed() {
            super.failed();
            // A failed command listing is reported through Goban.showError with the service's
            // exception.
            Goban.showError(getException());
        }

        @Override
        protected void cancelled() {
            super.cancelled();
        }
    }

}
