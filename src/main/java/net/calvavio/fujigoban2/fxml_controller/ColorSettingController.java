/*
 * Edits the board color, the coordinate background color, the coordinate color and the line
 * thickness, writing each change straight into Settings and repainting a preview board. initialize
 * loads the stored values into the pickers and the slider. setGobanController then places a
 * read-only CoordinatesGobanPane in the center and sizes it to fill the space left of the
 * controls. Changes made before that call still reach Settings but repaint nothing.
 */
package net.calvavio.fujigoban2.fxml_controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.binding.DoubleBinding;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Slider;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import net.calvavio.fujigoban2.AbstractGobanController;
import net.calvavio.fujigoban2.components.CoordinatesGobanPane;
import net.calvavio.fujigoban2.Settings;

public class ColorSettingController implements Initializable {

    private CoordinatesGobanPane mCoordinatesGobanPane;

    @FXML
    private BorderPane mBoarderPane;
    @FXML
    private VBox mColorRightPane;
    @FXML
    private ColorPicker mBoardColorPicker;
    @FXML
    private ColorPicker mBackgroundColorPicker;
    @FXML
    private ColorPicker mCoordinatesColorPicker;
    @FXML
    private Slider mSlider;


    @Override
    public void initialize(URL location, ResourceBundle resources) {
        mBoardColorPicker.setValue(Settings.getBoardColor());
        mBackgroundColorPicker.setValue(Settings.getCoordinatesBackgroundColor());
        mCoordinatesColorPicker.setValue(Settings.getCoordinatesColor());
        mSlider.setValue(Settings.getBoardLineThickness());
        // Only the slider uses a listener; the pickers reach Settings through their FXML handlers.
        // The listener is added after setValue, so loading the stored thickness does not write it
        // back.
        mSlider.valueProperty().addListener(
                (observable, oldValue, newValue) -> {
                    Settings.setBoardLineThickness((double) newValue);
                    repaint();
                }
        );
    }

    public void setGobanController(AbstractGobanController ctrl) {
        // Marks the controller's click mediator read-only before the preview pane is built from
        // it.
        ctrl.getClickMediator().setReadOnly(true);
        mCoordinatesGobanPane = new CoordinatesGobanPane(ctrl);
        mBoarderPane.setCenter(mCoordinatesGobanPane);
        // Width is the border pane width minus the right control column minus 20; for example, 800
        // - 200 - 20 = 580. Min and pref are both bound, which holds the pane at that size as the
        // window resizes.
        DoubleBinding width = mBoarderPane.widthProperty()
                .subtract(mColorRightPane.widthProperty()).subtract(20);
        mCoordinatesGobanPane.minWidthProperty().bind(width);
        mCoordinatesGobanPane.minHeightProperty().bind(mBoarderPane.heightProperty());
        mCoordinatesGobanPane.prefWidthProperty().bind(width);
        mCoordinatesGobanPane.prefHeightProperty().bind(mBoarderPane.heightProperty());
    }

    private void repaint() {
        // Guards against changes made before setGobanController has created the preview.
        if (mCoordinatesGobanPane != null) {
            mCoordinatesGobanPane.getController().repaint();
        }
    }

    @FXML
    private void onBoardColorChanged() {
        Color value;
        Settings.setBoardColor(
                value = mBoardColorPicker.getValue());
        repaint();
    }

    @FXML
    private void onBackgroundColorChanged() {
        Color value;
        Settings.setCoordinatesBackgroundColor(
                value = mBackgroundColorPicker.getValue());
        repaint();
    }

    @FXML
    private void onCoordinatesColorChanged() {
        Color value;
        Settings.setCoordinatesColor(
                value = mCoordinatesColorPicker.getValue());
        repaint();
    }

    @FXML
    private void onRestore() {
        mBoardColorPicker.setValue(Settings.getDefaultBoardColor());
        mBackgroundColorPicker.setValue(Settings.getDefaultCoordinatesBackgroundColor());
        mCoordinatesColorPicker.setValue(Settings.getDefaultCoordinatesColor());
        mSlider.setValue(Settings.getDefaultBoardLineThickness());
        // The three color handlers are called explicitly so each restored color is saved to
        // Settings and repainted. The thickness is saved by the slider listener when its value
        // changes.
        onBackgroundColorChanged();
        onCoordinatesColorChanged();
        onBoardColorChanged();
    }
}
