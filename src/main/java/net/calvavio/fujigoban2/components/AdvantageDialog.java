/*
 * Collects a signed advantage value: two radio buttons pick the side and a spinner holds the size,
 * and getAdvantage/setAdvantage convert between that pair and one signed double, with black
 * positive and white negative. The constructor calls createContent, which creates the controls
 * those two methods read. The dialog's result is OK or a clear button typed CANCEL_CLOSE, and
 * callers tell them apart by the returned ButtonType.
 */
package net.calvavio.fujigoban2.components;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import net.calvavio.fujigoban2.Resources;

public final class AdvantageDialog extends Dialog<ButtonType> {

    private RadioButton blackButton;
    private RadioButton whiteButton;
    private Spinner<Double> advantageSpinner;

    public AdvantageDialog() {
        setTitle(Resources.getString("tree.dialog.advantage.title"));
        setHeaderText(Resources.getString("tree.dialog.advantage.headerTitle"));

        // Because this is the dialog's only cancel-type button, closing the window also returns
        // this button type, the same as pressing clear.
        ButtonType clearButtonType
                = new ButtonType(Resources.getString("tree.clear"),
                        ButtonBar.ButtonData.CANCEL_CLOSE);
        getDialogPane().getButtonTypes().addAll(ButtonType.OK,
                clearButtonType);
        final DialogPane dialogPane = getDialogPane();
        dialogPane.setContent(createContent());
        setResizable(true);
        getDialogPane().setMinSize(200, 200);
    }

    private Node createContent() {
        HBox hbox = new HBox();
        hbox.setAlignment(Pos.CENTER_LEFT);
        hbox.setSpacing(10);
        hbox.setPrefWidth(200);

        VBox vbox = new VBox();
        vbox.setSpacing(5);
        vbox.setAlignment(Pos.CENTER_LEFT);
        ToggleGroup tg = new ToggleGroup();
        blackButton = new RadioButton(Resources.getString("black"));
        // Black is selected at first, so a fresh dialog reads as a positive value.
        blackButton.setSelected(true);
        blackButton.setToggleGroup(tg);
        whiteButton = new RadioButton(Resources.getString("white"));
        whiteButton.setToggleGroup(tg);
        vbox.getChildren().addAll(blackButton, whiteButton);
        hbox.getChildren().add(vbox);

        // Allows 0 to 500 in steps of 0.5, starting at 0; the sign comes from the radio buttons,
        // never from the spinner.
        SpinnerValueFactory<Double> svf = new SpinnerValueFactory.DoubleSpinnerValueFactory(0, 500, 0, 0.5);
        advantageSpinner = new Spinner<>();
        advantageSpinner.setValueFactory(svf);
        advantageSpinner.getStyleClass().add(Spinner.STYLE_CLASS_SPLIT_ARROWS_HORIZONTAL);
        advantageSpinner.setPrefWidth(90);
        hbox.getChildren().add(advantageSpinner);

        Label label = new Label(Resources.getString("tree.nodeAnnotation.V"));
        hbox.getChildren().add(label);

        return hbox;
    }

    /**
     * Negates the spinner value when white is selected: 3.5 with white chosen returns -3.5, and
     * with black it returns 3.5.
     */
    public final Double getAdvantage() {
        double advantage = advantageSpinner.getValue();
        if (blackButton.isSelected()) {
            return advantage;
        } else {
            return -advantage;
        }
    }

    /**
     * Splits a signed value back into side and size: -2.5 selects white and sets the spinner to
     * 2.5, while 0 selects black.
     */
    public final void setAdvantage(double advantage) {
        if (advantage < 0) {
            whiteButton.setSelected(true);
        } else {
            blackButton.setSelected(true);
        }
        advantageSpinner.getValueFactory().setValue(Math.abs(advantage));
    }

}
