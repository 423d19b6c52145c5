/*
 * Shows a territory count as a score table with a one-line result and passes the close button on
 * to a caller-supplied action. setCounter fills every label from the TerritoryCounter, and
 * getResult builds the result line from the same counter.
 */
package net.calvavio.fujigoban2.fxml_controller;

import java.util.Locale;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

import net.calvavio.board.TerritoryCounter;
import net.calvavio.fujigoban2.Resources;

public class ScoreViewController {
    @FXML private GridPane mGridPane;
    @FXML private Label mResultLabel;
    @FXML private Label mTerritoryBlackLabel;
    @FXML private Label mCaptureBlackLabel;
    @FXML private Label mKomiBlackLabel;
    @FXML private Label mSumBlackLabel;
    @FXML private Label mTerritoryWhiteLabel;
    @FXML private Label mCaptureWhiteLabel;
    @FXML private Label mKomiWhiteLabel;
    @FXML private Label mSumWhiteLabel;
    @FXML private Button mCloseButton;

    private TerritoryCounter mCounter;
    private Runnable mOnCloseAction;

    public void setCounter(TerritoryCounter counter) {
        mCounter = counter;
        // mCounter is assigned first because getResult reads it.
        mResultLabel.setText(getResult());
        mTerritoryBlackLabel.setText(String.valueOf(counter.getBlackTerritory()));
        mTerritoryWhiteLabel.setText(String.valueOf(counter.getWhiteTerritory()));
        // Black's capture column shows dead white stones and white's shows dead black; komi counts
        // only for white, so black's komi is shown as 0.
        mCaptureBlackLabel.setText(String.valueOf(counter.getDeadWhite()));
        mCaptureWhiteLabel.setText(String.valueOf(counter.getDeadBlack()));
        mKomiBlackLabel.setText("0");
        mKomiWhiteLabel.setText(formatDouble(mCounter.getKomi()));
        mSumBlackLabel.setText(formatDouble(counter.getBlackTerritory() + counter.getDeadWhite()));
        // For example, white territory 50, dead black 3 and komi 6.5 give "59.5"; formatDouble
        // uses the default locale, so the separator may be a comma.
        mSumWhiteLabel.setText(formatDouble(mCounter.getWhiteTerritory() + mCounter.getDeadBlack() + mCounter.getKomi()));
    }

    private String formatDouble(double d) {
        return String.format("%.1f", d);
    }

    private String getResult() {
        // A positive score means black wins and a negative one white; an absolute value below 0.1
        // counts as a draw, so -2.5 yields the white label, a space and winByScore filled with
        // "2.5" plus the points word.
        double result = mCounter.getScore();
        StringBuilder sb = new StringBuilder();

        if (Math.abs(result) < 0.1) {
            sb.append(Resources.getString("resultEditor.draw"));
        } else {
            if (result > 0.0) {
                sb.append(Resources.getString("black"));
            } else {
                sb.append(Resources.getString("white"));
            }
            // In a Japanese locale the colour and the score are joined without a space.
            if (!"ja".equals(Locale.getDefault().getLanguage())) {
                sb.append(" ");
            }
            String score = String.format(Locale.getDefault(), "%1.1f%s", Math.abs(result),
                    Resources.getString("resultEditor.points"));
            String str = String.format(Resources.getString("resultDialog.winByScore"), score);
            sb.append(str);
        }

        return sb.toString();
    }

    public void onClose() {
        // With no action set, closing does nothing.
        if (mOnCloseAction != null) mOnCloseAction.run();
    }

    public void setOnCloseAction(Runnable action) {
        mOnCloseAction = action;
    }
}
