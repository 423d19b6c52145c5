/*
 * Builds and parses the command line for Leela and Leela Zero from a settings form. initialize
 * fills the thread choices with 1 up to the processor count, and the playout choices with an
 * unlimited entry followed by fixed counts. setLeelaZero switches the form to Leela Zero mode: it
 * disables the book and komi options and adds a weights row. getParameters turns the selections
 * into GTP arguments, and setArgs does the reverse by regex and substring matching, so the mode
 * should be set before either is used.
 */
package net.calvavio.fujigoban2.fxml_controller;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.stage.FileChooser;

import net.calvavio.fujigoban2.Resources;

/**
 * コンピュータプログラムの設定コントローラ.
 */
public class LeelaSettingController implements Initializable {

    /**
     * Each pattern captures the value after its flag; WEIGHTS stops at the first whitespace, so a
     * weights path containing a space is cut short.
     */
    private static final Pattern THREADS = Pattern.compile("--threads ([0-9]+)");
    private static final Pattern WEIGHTS = Pattern.compile("--weights ([^\\s]+)");
    private static final Pattern PLAYOUTS = Pattern.compile("--playouts ([0-9]+)");

    @FXML
    private GridPane mGridPane;
    @FXML
    private ChoiceBox<Integer> mThreads;
    @FXML
    private ChoiceBox<String> mPlayouts;
    @FXML
    private CheckBox mKomiAdjust;
    @FXML
    private CheckBox mNoPonder;
    @FXML
    private CheckBox mNoNets;
    @FXML
    private CheckBox mNoBook;
    @FXML
    private TextField mNetworkWeights;

    /**
     * Set only through setLeelaZero; it drops --komiadjust and adds --weights in getParameters.
     */
    private boolean mLeelaZero;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // スレッド数の設定
        int cores = Runtime.getRuntime().availableProcessors();
        List<Integer> threadList = new ArrayList<>();

        // Thread count i sits at index i-1, which setArgs relies on; the default selection is
        // every processor, e.g. 8 on an 8-processor machine.
        for (int i = 1; i <= cores; i++) {
            threadList.add(i);
        }

        mThreads.setItems(FXCollections.observableList(threadList));
        mThreads.getSelectionModel().select(Integer.valueOf(cores));

        // 試行回数の設定
        mPlayouts.setItems(FXCollections.observableArrayList(
            Resources.getString("comp.program.leela.playouts.unlimited"),
            "100", "500", "1000", "5000", "10000", "20000"
        ));
        // Index 0 is the localized unlimited entry, which emits no --playouts flag.
        mPlayouts.getSelectionModel().select(0);

        // 試行回数を制限したときは先読みをOFFにする
        mPlayouts.setOnAction(actionEvent -> {
            // Choosing any fixed count turns pondering off; going back to unlimited does not turn
            // it on again.
            if (mPlayouts.getSelectionModel().getSelectedIndex() > 0) {
                mNoPonder.setSelected(true);
            }
        });
    }

    public String getParameters() {
        StringBuilder sb = new StringBuilder();
        sb.append("--gtp");
        // E.g. 4 threads, 1000 playouts and only No ponder checked, outside Leela Zero mode, give
        // "--gtp --threads 4 --playouts 1000 --noponder".
        sb.append(" --threads ").append(mThreads.getSelectionModel().getSelectedItem());

        if (mPlayouts.getSelectionModel().getSelectedIndex() > 0) {
            sb.append(" --playouts ").append(mPlayouts.getSelectionModel().getSelectedItem());
        }
        // Komi adjust is left out in Leela Zero mode even if its box is still checked.
        if (mKomiAdjust.isSelected() && !mLeelaZero) {
            sb.append(" --komiadjust");
        }
        if (mNoPonder.isSelected()) {
            sb.append(" --noponder");
        }
        if (mNoNets.isSelected()) {
            sb.append(" --nonets");
        }
        if (mNoBook.isSelected()) {
            sb.append(" --nobook");
        }

        if (mLeelaZero) {
            // The weights text is appended as it stands, even when empty.
            sb.append(" --weights ").append(mNetworkWeights.getText());
        }

        return sb.toString();
    }

    /**
     * LeelaZeroの場合はtrueをセットする
     * @param leelaZero LeelaZeroの場合はtrue
     */
    public void setLeelaZero(boolean leelaZero) {
        mLeelaZero = leelaZero;

        mNoBook.setDisable(leelaZero);
        mKomiAdjust.setDisable(leelaZero);

        if (leelaZero) {
            // 重みファイル
            Label label = new Label(Resources.getString("comp.program.leelaz.weights"));
            label.setWrapText(true);
            label.setPadding(new Insets(0, 8, 0, 0));

            // The label and its field go into columns 0 and 1 of the row getWeightsGridPaneRow
            // returns.
            mGridPane.add(label, 0, getWeightsGridPaneRow());

            HBox hBox = new HBox();
            hBox.setAlignment(Pos.CENTER_LEFT);

            // Replaces mNetworkWeights with a newly built field, so getParameters and setArgs read
            // and write the one shown in this row.
            mNetworkWeights = new TextField();
            mNetworkWeights.setPrefWidth(250);

            Button button = new Button();
            button.setGraphic(new ImageView(Resources.loadImage("ic_folder_open_black_24dp.png")));
            button.setOnAction(actionEvent -> showFileChooserDialog());

            hBox.setSpacing(4);
            hBox.getChildren().addAll(mNetworkWeights, button);

            mGridPane.add(hBox, 1, getWeightsGridPaneRow());
        }
    }

    /**
     * 重みを置くGridPaneの行を返す
     * @return 重みの行
     */
    int getWeightsGridPaneRow() {
        // A fixed row, 6; overriding it moves the weights controls.
        return 6;
    }

    private void showFileChooserDialog() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(Resources.getString("comp.program.setting.filechooser.model.title"));
        fileChooser.getExtensionFilters().addAll(
            new FileChooser.ExtensionFilter(Resources.getString("filechooser.allFiles"), "*"),
            new FileChooser.ExtensionFilter("Network weights", "*.txt", "*.gz")
        );
        fileChooser.setInitialDirectory(getModelDirectory());
        File file = fileChooser.showOpenDialog(null);
        // Only a readable file is accepted; a cancelled dialog returns null and leaves the field
        // unchanged.
        if (file != null && file.canRead()) {
            mNetworkWeights.setText(file.getAbsolutePath());
        }
    }

    private File getModelDirectory() {
        File home = new File(System.getProperty("user.home"));
        File programDir = new File(home, "FujiGoban/Programs");
        File modelDir = new File(programDir, "model");

        // Takes the first folder that exists: ~/FujiGoban/Programs/model, then
        // ~/FujiGoban/Programs, then home. The model folder matches where the installer stores
        // weights under its default directory.
        if (modelDir.exists()) {
            return modelDir;

        } else if (programDir.exists()) {
            return programDir;
        }

        return home;
    }

    /**
     * コマンドライン引数を設定する
     */
    public void setArgs(String args) {
        Matcher matcher = THREADS.matcher(args);

        if (matcher.find()) {
            int threads = Integer.parseInt(matcher.group(1));

            // With the list holding 1 to the processor count, N threads is at index N-1; e.g. on 8
            // processors "--threads 4" selects 4, and "--threads 16" changes nothing.
            if (mThreads.getItems().size() >= threads) {
                mThreads.getSelectionModel().select(threads - 1);
            }
        }

        matcher = PLAYOUTS.matcher(args);

        // Only a count that is one of the listed strings is selected; e.g. "--playouts 300" leaves
        // the current choice.
        if (matcher.find() && mPlayouts.getItems().contains(matcher.group(1))) {
            mPlayouts.getSelectionModel().select(matcher.group(1));
        }

        // Flags are matched as substrings and every box is set, so a flag that is absent clears a
        // box that was checked before.
        mKomiAdjust.setSelected(args.contains("--komiadjust"));
        mNoPonder.setSelected(args.contains("--noponder"));
        mNoNets.setSelected(args.contains("--nonets"));
        mNoBook.setSelected(args.contains("--nobook"));

        // Leela Zero
        matcher = WEIGHTS.matcher(args);

        // Without --weights the field keeps its current text.
        if (matcher.find()) {
            mNetworkWeights.setText(matcher.group(1));
        }
    }
}
