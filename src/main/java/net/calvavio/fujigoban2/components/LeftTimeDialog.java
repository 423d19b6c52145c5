/*
 * Asks for a remaining time as separate hour, minute and second spinners and converts between that
 * split form and a single count of seconds. Callers seed the spinners with setTotalSeconds and
 * read the result back with getTotalSeconds. The spinners are fields, so both conversions and the
 * dialog content use the same controls. Two buttons are offered: OK, and a clear button that
 * carries cancel-close data.
 */
package net.calvavio.fujigoban2.components;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.layout.HBox;

import net.calvavio.fujigoban2.Resources;

public final class LeftTimeDialog extends Dialog<ButtonType> {

    /**
     * Preferred width in pixels shared by all three spinners so that they line up evenly.
     */
    private static final int SPINNER_WIDTH = 75;

    private final Spinner<Integer> hourSpinner = new Spinner<Integer>();
    private final Spinner<Integer> minuteSpinner = new Spinner<Integer>();
    private final Spinner<Integer> secondSpinner = new Spinner<Integer>();

    public LeftTimeDialog() {
        super();
        setTitle(Resources.getString("tree.dialog.leftTime.title"));
        setHeaderText(Resources.getString("tree.dialog.leftTime.headerTitle"));

        // The clear button carries CANCEL_CLOSE data, so in JavaFX it is also the result when the
        // user closes the dialog window instead of pressing a button. The returned ButtonType
        // therefore cannot tell those two cases apart.
        final ButtonType button2 = new ButtonType(Resources.getString("tree.clear"),
                ButtonBar.ButtonData.CANCEL_CLOSE);
        getDialogPane().getButtonTypes().addAll(
                new ButtonType[] { ButtonType.OK, button2 });

        final DialogPane dialogPane = getDialogPane();
        // Spinners and labels alternate from left to right, and each spinner is followed by its
        // unit label.
        final HBox content;
        (content = new HBox()).setAlignment(Pos.CENTER_LEFT);
        content.setSpacing(10);
        content.setPrefWidth(400);

        // Build label
        final Label[] labels = { new Label(Resources.getString("tree.dialog.leftTime.hour")),
                new Label(Resources.getString("tree.dialog.leftTime.minute")),
                new Label(Resources.getString("tree.dialog.leftTime.second")) };

        // 1. hour
        SpinnerValueFactory<Integer> vf = new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 999);
        // Hours run from 0 to 999, while minutes and seconds below run from 0 to 59, matching the
        // base-60 split done in setTotalSeconds.
        this.hourSpinner.setValueFactory(vf);
        this.hourSpinner.setPrefWidth(SPINNER_WIDTH);
        content.getChildren().add(this.hourSpinner);
        content.getChildren().add(labels[0]);

        // 2. minute
        vf = new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 59);
        this.minuteSpinner.setValueFactory(vf);
        this.minuteSpinner.setPrefWidth(SPINNER_WIDTH);
        content.getChildren().add(this.minuteSpinner);
        content.getChildren().add(labels[1]);

        // 3. second
        vf = new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 59);
        this.secondSpinner.setValueFactory(vf);
        this.secondSpinner.setPrefWidth(SPINNER_WIDTH);
        content.getChildren().add(this.secondSpinner);
        content.getChildren().add(labels[2]);

        dialogPane.setContent(content);

        this.setResizable(true);
        getDialogPane().setMinSize(200, 200);
    }

    private Node buildContent() {
        final HBox content;
        (content = new HBox()).setAlignment(Pos.CENTER_LEFT);
        content.setSpacing(10);
        content.setPrefWidth(400);

        // Build label
        final Label[] labels = { new Label(Resources.getString("tree.dialog.leftTime.hour")),
                new Label(Resources.getString("tree.dialog.leftTime.minute")),
                new Label(Resources.getString("tree.dialog.leftTime.second")) };

        // 1. hour
        SpinnerValueFactory<Integer> vf = new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 999);
        this.hourSpinner.setValueFactory(vf);
        this.hourSpinner.setPrefWidth(SPINNER_WIDTH);
        content.getChildren().add(this.hourSpinner);
        content.getChildren().add(labels[0]);

        // 2. minute
        vf = new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 59);
        this.minuteSpinner.setValueFactory(vf);
        this.minuteSpinner.setPrefWidth(SPINNER_WIDTH);
        content.getChildren().add(this.minuteSpinner);
        content.getChildren().add(labels[1]);

        // 3. second
        vf = new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 59);
        this.secondSpinner.setValueFactory(vf);
        this.secondSpinner.setPrefWidth(SPINNER_WIDTH);
        content.getChildren().add(this.secondSpinner);
        content.getChildren().add(labels[2]);

        return content;
    }

    /**
     * Weights each spinner by its length in seconds: 1 h 2 min 3 s gives 3600 + 120 + 3 = 3723.
     * The largest value the spinner ranges allow is 999*3600 + 59*60 + 59 = 3599999, well inside
     * the int range.
     */
    public final int getTotalSeconds() {
        return (this.hourSpinner.getValue() * 3600)
                + (this.minuteSpinner.getValue() * 60)
                + (this.secondSpinner.getValue());
    }

    /**
     * Inverse of getTotalSeconds: 3723 gives hh = 1, mm = (3723 % 3600) / 60 = 123 / 60 = 2 and ss
     * = 3723 % 60 = 3. Each part is set through the spinner's value factory, which is what the
     * spinner displays.
     */
    public final void setTotalSeconds(int seconds) {
        int hh = seconds / 3600;
        int mm = (seconds % 3600) / 60;
        int ss = (seconds % 60);
        this.hourSpinner.getValueFactory().setValue(hh);
        this.minuteSpinner.getValueFactory().setValue(mm);
        this.secondSpinner.getValueFactory().setValue(ss);
    }
}
