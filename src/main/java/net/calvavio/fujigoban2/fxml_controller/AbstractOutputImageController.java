/*
 * Base controller for a dialog that exports a board image. It ties the coordinate choice, the
 * move-number checkbox and the info-panel checkbox to saved settings, fills info labels from the
 * SGF, and writes a snapshot of a node as a PNG file. Coordinate changes reach the board only
 * after setGobanController has been called. updateGameInfo refreshes the player labels, then
 * handicap, komi and result, then the extra-info hook, and finally reapplies the info panel size.
 * onStop saves the dialog's choices.
 */
package net.calvavio.fujigoban2.fxml_controller;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javafx.embed.swing.SwingFXUtils;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.SplitPane;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

import javax.imageio.ImageIO;

import net.calvavio.board.GobanState;
import net.calvavio.board.RankFormatter;
import net.calvavio.board.ResultFormatter;
import net.calvavio.fujigoban2.AbstractGobanController;
import net.calvavio.fujigoban2.Goban;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.Settings;
import net.calvavio.fujigoban2.ViewSettings;
import net.calvavio.sgf.Sgf;
import net.calvavio.sgf.property.PropertyHA;
import net.calvavio.sgf.property.PropertyKM;
import net.calvavio.sgf.property.value.PropValueReal;

public abstract class AbstractOutputImageController extends AbstractOutputController implements Initializable {
    /**
     * These preference keys keep the dialog's own choices apart from the global settings.
     */
    protected static final String PREF_COORDINATES = "CaptureCoordinates";
    protected static final String PREF_SHOW_INFO = "CaptureShowInfo";
    protected static final String FORMAT_NAME = "png";
    protected AbstractGobanController mCtrl;
    @FXML
    protected SplitPane mRootPane;
    @FXML
    protected BorderPane mLeftPane;
    @FXML
    protected VBox mRightPane;
    @FXML
    protected GridPane mInfoPane;
    @FXML
    protected ChoiceBox<String> mCoordinatesStyle;
    @FXML
    protected CheckBox mMoveNumberVisible;
    @FXML
    protected CheckBox mInfoVisible;
    @FXML
    protected Label mMoveNumber;
    @FXML
    protected Label mPlayerBlack;
    @FXML
    protected Label mPlayerWhite;
    @FXML
    protected Label mHandiKomi;
    @FXML
    protected Label mResult;

    /**
     * The move-number box is bound both ways to the global view setting, so toggling it here also
     * changes the main board display. The info box reads the same key as PREF_SHOW_INFO,
     * defaulting to shown, and the pane is sized to match.
     */
    public void initialize(URL url, ResourceBundle resourceBundle) {
        initCoordinates();

        mMoveNumberVisible.selectedProperty()
            .bindBidirectional(ViewSettings.getInstance()
                .moveNumberShowingProperty());
        mInfoVisible.setSelected(Settings.getBoolean("CaptureShowInfo", true));
        onInfoVisibilityChanged();
    }

    @Override
    protected void initCoordinates() {
        super.initCoordinates();
        // The index saved for this dialog overrides the one super just selected. The global
        // coordinate style is used only when no index has been saved.
        final int index = Settings.getInt(PREF_COORDINATES, Settings.getCoordinatesStyle());
        getCoordinatesStyleChoiceBox().getSelectionModel()
            .select(index);
    }

    @Override
    ChoiceBox<String> getCoordinatesStyleChoiceBox() {
        return mCoordinatesStyle;
    }

    @Override
    void onCoordinatesStyleChanged() {
        // Selections made before a goban controller is attached are not passed to any board.
        if (mCtrl != null) {
            mCtrl.setCoordinatesStyle(getCoordinatesStyle());
        }
    }

    /**
     * Node.snapshot must run on the JavaFX application thread, so callers must already be on it.
     */
    protected void snapshot(Node node, File outFile) {
        try {
            WritableImage image;
            // Writes a PNG of the node with default snapshot parameters. An IOException is
            // printed and shown to the user in an error dialog.
            ImageIO.write(SwingFXUtils.fromFXImage(image = node.snapshot(null, null), null), FORMAT_NAME, outFile);
        } catch (IOException e) {
            e.printStackTrace();
            Goban.showError(e);
        }
    }

    @FXML
    protected void onInfoVisibilityChanged() {
        boolean visible;
        // When shown, the pane uses its computed height (-1); when hidden, it gets a preferred
        // height of 0. Setting min and max to NEGATIVE_INFINITY (use preferred size) makes the
        // hidden pane collapse fully instead of keeping its content height.
        double height = (visible = mInfoVisible.isSelected()) ? -1 : 0;
        mInfoPane.setVisible(visible);
        mInfoPane.setPrefHeight(height);
        mInfoPane.setMinHeight(Double.NEGATIVE_INFINITY);
        mInfoPane.setMaxHeight(Double.NEGATIVE_INFINITY);
    }

    protected AbstractGobanController getGobanController() {
        return mCtrl;
    }

    public void setGobanController(AbstractGobanController ctrl) {
        // Attaching a controller also enables its click mediator.
        mCtrl = ctrl;
        mCtrl.getClickMediator()
            .setEnabled(true);
    }

    protected String getFormattedRank(String rank) {
        return RankFormatter.getInstance()
            .formatRank(rank);
    }

    /**
     * The handicap is shown only when it is above 1. If reading HA fails, the raw property text is
     * used instead. A space follows whenever HA exists, even for a handicap of 0 or 1. Example:
     * with HA 1 and KM 6.5 the result is a space followed by the komi text.
     */
    protected String getHandiKomi(Sgf sgf) {
        final StringBuilder sb = new StringBuilder();
        if (sgf.getProperty("HA") != null) {
            try {
                PropertyHA ha;
                if ((ha = (PropertyHA) sgf.getProperty("HA")).getValue() > 1) {
                    sb.append(String.format(Resources.getString("dialog.output.image.handi.format"), ha.getValue()));
                }
            } catch (Exception e) {
                sb.append(sgf.getPropertyValue("HA"));
            }
            sb.append(" ");
        }
        PropertyKM km;
        // Komi within 0.1 of zero is left out, so KM 0 adds nothing. The KM value is cast to
        // PropValueReal without the try/catch that guards HA, and the text shows the raw KM
        // string.
        if (sgf.getProperty("KM") != null && (((PropValueReal) (km = (PropertyKM) sgf.getProperty("KM")).getPropValue())
            .getRealValue() > 0.1 || ((PropValueReal) km.getPropValue())
            .getRealValue() < -0.1)) {
            sb.append(String.format(Resources.getString("dialog.output.image.komi.format"), sgf.getPropertyValue("KM")));
        }
        return sb.toString();
    }

    /**
     * A null state is only logged, and the move-number label keeps its previous text.
     */
    public void setGobanState(GobanState state) {
        if (state != null) {
            mMoveNumber.setText(String.format(Resources.getString("dialog.output.image.moveNumber.format"), state.getMoveNumber()));
        } else {
            Logger.getGlobal()
                .info("gs is null.");
        }
    }

    public void onStop() {
        saveSettings();
    }

    /**
     * The move-number choice is not saved here, because its binding stores it in the view
     * settings.
     */
    protected void saveSettings() {
        Settings.putInt(PREF_COORDINATES, getCoordinatesStyleChoiceBox().getSelectionModel()
            .getSelectedIndex());
        Settings.putBoolean(PREF_SHOW_INFO, mInfoVisible.isSelected());
    }

    protected abstract void updatePlayerInfo(Sgf sgf);

    /**
     * onInfoVisibilityChanged runs last so the pane is resized after the new label texts are in
     * place.
     */
    public void updateGameInfo(AbstractGobanController ctrl) {
        updatePlayerInfo(ctrl.getSgf());
        updateHandiResult(ctrl.getSgf());
        updateExtraGameInfo(ctrl.getSgf());
        onInfoVisibilityChanged();
    }

    protected void updateHandiResult(Sgf sgf) {
        mHandiKomi.setText(getHandiKomi(sgf));
        // An empty RE clears the label; otherwise the parsed result is formatted for the JVM
        // default locale.
        if (!sgf.getPropertyValue("RE")
            .isEmpty()) {
            final String result = ResultFormatter.parse(sgf.getPropertyValue("RE"))
                .format(Locale.getDefault());
            mResult.setText(result);
        } else {
            mResult.setText("");
        }
    }

    /**
     * An empty hook; subclasses override it to fill extra labels.
     */
    protected void updateExtraGameInfo(Sgf sgf) {
    }

}
