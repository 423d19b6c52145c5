/*
 * Collects review options from a dialog, saves them in Settings and runs an engine review over a
 * range of game-record nodes. startReview saves the settings and, when a current node exists,
 * starts the engine through StartEngineService. Once the engine is up, a review service is chosen
 * from the engine name, given the thinking time and the target nodes, and started. Review services
 * read the candidate count and property flags back through the public getters. shutdown cancels a
 * running review after the superclass shutdown.
 */
package net.calvavio.fujigoban2.fxml_controller;

import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;

import net.calvavio.fujigoban2.Goban;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.Settings;
import net.calvavio.fujigoban2.computer.AbstractReviewService;
import net.calvavio.fujigoban2.computer.ReviewService;
import net.calvavio.fujigoban2.computer.ReviewServiceKataAnalyze;
import net.calvavio.fujigoban2.computer.ReviewServiceLzAnalyze;
import net.calvavio.fujigoban2.computer.StartEngineService;
import net.calvavio.fujigoban2.gtp.log.CandidateFX;
import net.calvavio.fujigoban2.gtp.log.CandidateListFX;
import net.calvavio.sgf.GameTree;
import net.calvavio.sgf.Node;

public class ReviewController extends AbstractHintController<CandidateListFX, CandidateFX> implements Initializable {
    @FXML public ToggleGroup mPlayerToggleGroup;
    @FXML private RadioButton mFromHere;
    @FXML private RadioButton mUntilHere;
    @FXML private ChoiceBox<Integer> mNumOfMoves;
    @FXML private ChoiceBox<Number> mNumOfRecordCandidates;
    @FXML private RadioButton mBothPlayer;
    @FXML private RadioButton mOnlyBlack;
    @FXML private RadioButton mOnlyWhite;
    @FXML private TextField mThinkingTime;
    @FXML private CheckBox mAddGoodProperty;
    @FXML private CheckBox mAddHotspotProperty;

    /**
     * Created anew on each successful engine start in doReview and null before that, so shutdown
     * and getService must allow null.
     */
    private AbstractReviewService mReviewService;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        boolean reviewFrom;

        // The assignment inside the condition reads the stored flag; true, the default, selects
        // "from here", and false selects "until here".
        if (reviewFrom = Settings.getBoolean("ReviewFrom", true)) {
            mFromHere.setSelected(reviewFrom);
        } else {
            mUntilHere.setSelected(true);
        }

        mNumOfMoves.getItems().addAll(
                1, 2, 3, 4, 5, 7, 10, 20, 50, 100, 200, 500);
        mNumOfMoves.getSelectionModel().select(
                Integer.valueOf(Settings.getInt("ReviewNumOfMoves", 10)));

        mNumOfRecordCandidates.getItems().addAll(
                0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
        mNumOfRecordCandidates.getSelectionModel().select(
                Integer.valueOf(Settings.getInt("ReviewNumOfRecordCandidates", 2)));

        // Player codes are 0 for both, 1 for only black and any other value for only white;
        // saveSettings writes the same codes.
        int player = Settings.getInt("ReviewPlayer", 0);
        if (player == 0) {
            mBothPlayer.setSelected(true);
        } else if (player == 1) {
            mOnlyBlack.setSelected(true);
        } else {
            mOnlyWhite.setSelected(true);
        }

        mThinkingTime.setText(Settings.getString("ReviewTime", "10"));

        mAddGoodProperty.selectedProperty().set(
                Settings.getBoolean("RecordGoodProperty", true));
        mAddHotspotProperty.selectedProperty().set(
                Settings.getBoolean("RecordHotSpotProperty", true));
    }

    private void saveSettings() {
        Settings.putBoolean("ReviewFrom", mFromHere.isSelected());
        Settings.putInt("ReviewNumOfMoves", mNumOfMoves.getValue());
        Settings.putInt("ReviewNumOfRecordCandidates",
                mNumOfRecordCandidates.getValue().intValue());

        int player = 0;
        if (mOnlyBlack.isSelected()) {
            player = 1;
        } else if (mOnlyWhite.isSelected()) {
            player = 2;
        }
        Settings.putInt("ReviewPlayer", player);

        // Unparsable thinking time is stored as the fallback 10, so "abc" or "1.5" is saved as
        // "10".
        int i = 10;
        try {
            i = Integer.parseInt(mThinkingTime.getText());
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        Settings.putString("ReviewTime", String.valueOf(i));

        Settings.putBoolean("RecordGoodProperty", mAddGoodProperty.isSelected());
        Settings.putBoolean("RecordHotSpotProperty", mAddHotspotProperty.isSelected());
    }

    public void startReview() {
        saveSettings();
        // Settings are saved before this check, so they persist even when no node is current and
        // the error is shown.
        if (getCurrentNode() == null) {
            Goban.showError(Resources.getString("comp.review.error.noCurrentNode"));
        } else {
            doReview();
        }
    }

    @Override
    public void shutdown() {
        super.shutdown();
        if (mReviewService != null && mReviewService.isRunning()) {
            Logger.getGlobal().info("Cancel ReviewService");
            mReviewService.cancel();
        }
    }

    private Node getCurrentNode() {
        if (getSgf() == null) return null;
        return getSgf().getCurrentNode();
    }

    private void doReview() {
        StartEngineService service = new StartEngineService(getEngine());
        // If the engine fails to start, the failure is shown and the controller is shut down,
        // which also cancels a running review.
        service.setOnFailed(e -> {
            service.showStartFailure();
            shutdown();
        });
        service.setOnSucceeded(e -> {
            String name = getEngine().getName();
            // Matching is case-insensitive and ordered: a name containing both "leela" and "zero"
            // gets the Leela Zero analyze service, then "katago" gets the KataGo service, and any
            // other engine gets the generic service.
            if (name.toLowerCase().contains("leela") && name.toLowerCase().contains("zero")) {
                mReviewService = new ReviewServiceLzAnalyze(ReviewController.this);
            } else if (name.toLowerCase().contains("katago")) {
                mReviewService = new ReviewServiceKataAnalyze((ReviewController.this));
            } else {
                mReviewService = new ReviewService(ReviewController.this);
            }

            // Non-integer time text skips setSeconds, leaving the service with whatever it already
            // holds.
            try {
                int second = Integer.parseInt(mThinkingTime.getText());
                mReviewService.setSeconds(second);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
            // Target nodes are computed from the current node when the engine has started, not
            // when the review was requested.
            mReviewService.setLines(getTargetNodes());
            mReviewService.start();
        });
        service.start();
    }

    /**
     * Walks at most mNumOfMoves steps from the current node, forward for "from here" and backward
     * otherwise; nodes rejected by visitNode still use up a step, and backward nodes are added at
     * the front so the list stays in game order.
     */
    private List<Node> getTargetNodes() {
        LinkedList<Node> nodes = new LinkedList<>();
        Node node;
        if ((node = getCurrentNode()) == null) return nodes;

        Node firstNode = node.getGameTree().getRoot().getFirstNode();
        Node lastNode = getLastNode(node.getGameTree());

        for (int i = 0; i < mNumOfMoves.getValue(); i++) {
            if (mFromHere.isSelected()) {
                // The walk returns on reaching the main line's last node without adding it; with
                // count 10 and the current node three moves before the end, the current node and
                // the next two are collected.
                if (node == lastNode) return nodes;
                if (visitNode(node)) nodes.add(node);
                node = node.getNextNode();
            } else {
                // Going backward, the first node of the record is likewise never added.
                if (node == firstNode) return nodes;
                if (visitNode(node)) nodes.addFirst(node);
                node = node.getPreviousNode();
            }
            // A missing next or previous node ends the walk before the count runs out.
            if (node == null) break;
        }
        return nodes;
    }

    /**
     * Follows child 0 at each level to the deepest game tree of the main line and returns its last
     * node; returns null only when gt is null.
     */
    private Node getLastNode(GameTree gt) {
        while (gt != null && gt.getChildCount() > 0) {
            gt = gt.getChild(0);
        }
        if (gt != null) return gt.getLastNode();
        else return null;
    }

    /**
     * With "only black", nodes holding a B property are rejected, and with "only white", nodes
     * holding a W property; nodes with neither, or with "both" selected, always pass.
     */
    private boolean visitNode(Node node) {
        if ((mOnlyBlack.isSelected() && node.hasProperty("B")) ||
                (mOnlyWhite.isSelected() && node.hasProperty("W"))) {
            return false;
        }
        return true;
    }

    /**
     * The number of candidate variations to record, 0 to 10 from the choice box.
     */
    public int getNumOfRecordVariations() {
        return mNumOfRecordCandidates.getValue().intValue();
    }

    public boolean getRecordHotSpotProperty() {
        return mAddHotspotProperty.isSelected();
    }

    public boolean getRecordGoodProperty() {
        return mAddGoodProperty.isSelected();
    }

    @Override
    public AbstractReviewService getService() {
        return mReviewService;
    }
}
