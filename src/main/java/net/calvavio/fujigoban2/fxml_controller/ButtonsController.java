/*
 * Enables and disables the game buttons from boolean properties taken from a
 * ComputerGobanController, and forwards every button action to that same controller.
 * setGobanController must run after FXML injection and before any handler fires, because it both
 * stores the controller that the handlers call through getCtrl and builds the bindings on the
 * injected buttons.
 */
package net.calvavio.fujigoban2.fxml_controller;

import javafx.beans.property.BooleanProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

import net.calvavio.fujigoban2.computer.ComputerGobanController;

public class ButtonsController {

    private ComputerGobanController mCtrl;
    @FXML
    private Button mPassButton;
    @FXML
    private Button mResignButton;
    @FXML
    private Button mStartButton;
    @FXML
    private Button mSuspendButton;
    @FXML
    private Button mCommandButton;
    @FXML
    private Button mLogButton;
    @FXML
    private Button mReviewButton;

    /**
     * Assigned in setGobanController from the controller's getters; the bindings below read these
     * three.
     */
    private BooleanProperty mPlaying;
    private BooleanProperty mMyTurn;
    private BooleanProperty mReviewing;


    public ButtonsController() {
    }

    public void setGobanController(ComputerGobanController ctrl) {
        mCtrl = ctrl;
        mPlaying = ctrl.getPlaying();
        mMyTurn = ctrl.getMyTurn();
        mReviewing = ctrl.getReviewing();
        // Both bind methods call or() and and() on these fields, so all three must be assigned
        // first or the bindings would start from null.
        bindPlayingProperty();
        bindMyTurnProperty();
    }

    /**
     * Suspend is enabled only while playing or reviewing, and start and review only when neither
     * holds. So the two groups are never usable at the same time.
     */
    private void bindPlayingProperty() {
        mSuspendButton.disableProperty().bind(
                mPlaying.or(mReviewing).not());
        mStartButton.disableProperty().bind(
                mPlaying.or(mReviewing));
        mReviewButton.disableProperty().bind(
                mPlaying.or(mReviewing));
    }

    /**
     * Pass and resign are enabled only when mPlaying and mMyTurn are both true; for example,
     * playing=true with myTurn=false disables both.
     */
    private void bindMyTurnProperty() {
        mPassButton.disableProperty().bind(
                mPlaying.and(mMyTurn).not());
        mResignButton.disableProperty().bind(
                mPlaying.and(mMyTurn).not());
    }

    //------------------------------------------------------------
    // event handler
    //------------------------------------------------------------

    private ComputerGobanController getCtrl() {
        return mCtrl;
    }

    /**
     * Each handler delegates without a null check, so it relies on setGobanController having run.
     */
    @FXML
    public void pass() {
        getCtrl().pass();
    }

    @FXML
    public void resign() {
        getCtrl().resignGame();
    }

    @FXML
    public void suspend() {
        getCtrl().suspendGame();
    }

    @FXML
    public void showStartGameDialog() {
        getCtrl().showStartGameDialog();
    }

    @FXML
    public void command() {
        getCtrl().openConsole();
    }

    @FXML
    public void openLogViewer() {
        getCtrl().showEngineLogViewers();
    }

    @FXML
    public void review() {
        getCtrl().openReview();
    }

}
