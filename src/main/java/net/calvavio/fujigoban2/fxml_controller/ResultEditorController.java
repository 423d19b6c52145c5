/*
 * Edits a game result through a combo box of outcome categories and a toggle group of win details.
 * setResult parses a source string with ResultFormatter and copies its summary and detail onto the
 * controls. getGameResult reads the controls back into "B+", "W+", "0", "Void" or "?", adding a
 * detail suffix for wins. Listeners set up in initialize clear details and points whenever they
 * cannot apply. The combo indexes 0 to 4 must stay in the same order in initialize,
 * setResultSummary and getGameResult.
 */
package net.calvavio.fujigoban2.fxml_controller;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.ToggleGroup;
import javafx.util.converter.FloatStringConverter;

import net.calvavio.board.ResultFormatter;
import net.calvavio.fujigoban2.Resources;

public class ResultEditorController implements Initializable {
    @FXML private ComboBox<String> mResult;
    @FXML private ToggleGroup myToggleGroup;
    @FXML private RadioButton mRadioScore;
    @FXML private TextField mPoints;
    @FXML private RadioButton mRadioResign;
    @FXML private RadioButton mRadioTime;
    @FXML private RadioButton mRadioForfeit;


    @Override
    public void initialize(URL location, ResourceBundle resources) {
        List<String> results = new ArrayList<>();
        String blackWin = Resources.getString("resultEditor.blackWin");
        String whiteWin = Resources.getString("resultEditor.whiteWin");
        results.add(blackWin);
        results.add(whiteWin);
        results.add(Resources.getString("resultEditor.draw"));
        results.add(Resources.getString("resultEditor.void"));
        results.add(Resources.getString("resultEditor.unknown"));
        mResult.getItems().addAll(results);

        // When the chosen outcome is neither win, the selected detail toggle and the points text
        // are cleared, so a draw or void never keeps a stale score.
        mResult.getSelectionModel().selectedItemProperty().addListener((obs, oldValue, newValue) -> {
            if (!blackWin.equals(newValue) && !whiteWin.equals(newValue)) {
                myToggleGroup.selectToggle(null);
                mPoints.setText("");
            }
        });

        // The points field is enabled and focused only while the score radio is selected; leaving
        // it disables and empties the field, so typing 3.5 and then picking resign drops the 3.5.
        mRadioScore.selectedProperty().addListener((obs, oldValue, newValue) -> {
            if (newValue) {
                mPoints.setDisable(false);
                mPoints.requestFocus();
            } else {
                mPoints.setDisable(true);
                mPoints.setText("");
            }
        });

        // Committed text in the points field goes through FloatStringConverter, which binds the
        // field's value to a Float.
        TextFormatter<Float> formatter = new TextFormatter<>(new FloatStringConverter());
        mPoints.setTextFormatter(formatter);
    }

    public void setResult(String src) {
        ResultFormatter formatter = ResultFormatter.parse(src);
        setResultSummary(formatter);
    }

    private void setResultSummary(ResultFormatter formatter) {
        switch (formatter.getSummary()) {
            case BLACK_WIN:
                mResult.getSelectionModel().select(0);
                // The detail is set after the combo selection; for a win the listener leaves the
                // toggles alone, so the detail set here survives.
                setResultDetail(formatter);
                break;
            case WHITE_WIN:
                mResult.getSelectionModel().select(1);
                setResultDetail(formatter);
                break;
            case JIGO:
                // Draw, void and unknown carry no detail, and selecting them makes the listener
                // clear any toggle and points.
                mResult.getSelectionModel().select(2);
                break;
            case VOID:
                mResult.getSelectionModel().select(3);
                break;
            case UNKNOWN:
                mResult.getSelectionModel().select(4);
                break;
        }
    }

    private void setResultDetail(ResultFormatter formatter) {
        switch (formatter.getDetail()) {
            case SCORE:
                mRadioScore.setSelected(true);
                mPoints.setText(formatter.getScore());
                break;
            case RESIGN:
                mRadioResign.setSelected(true);
                break;
            case TIME:
                mRadioTime.setSelected(true);
                break;
            case FORFEIT:
                mRadioForfeit.setSelected(true);
                break;
        }
    }

    public String getGameResult() {
        String s = "";
        // With nothing selected the index becomes -1, which matches no case, so the result is the
        // empty string.
        int i = mResult.getSelectionModel().isEmpty() ? -1: mResult.getSelectionModel().getSelectedIndex();
        switch (i) {
            case 0:
                // For example, black win with the score radio and points "2.5" gives "B+2.5", and
                // with resign gives "B+R".
                s = "B+";
                s += readResultDetail();
                break;
            case 1:
                s = "W+";
                s += readResultDetail();
                break;
            case 2:
                s = "0";
                break;
            case 3:
                s = "Void";
                break;
            case 4:
                s = "?";
                break;
        }
        return s;
    }

    /**
     * Returns the suffix of the first selected detail toggle in score, resign, time, forfeit
     * order, or an empty string, which leaves a bare "B+" or "W+".
     */
    private String readResultDetail() {
        if (mRadioScore.isSelected()) {
            return mPoints.getText();
        } else if (mRadioResign.isSelected()) {
            return "R";
        } else if (mRadioTime.isSelected()) {
            return "T";
        } else if (mRadioForfeit.isSelected()) {
            return "F";
        } else {
            return "";
        }
    }
}
