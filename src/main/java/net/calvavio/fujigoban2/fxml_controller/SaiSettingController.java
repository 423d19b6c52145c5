/*
 * Extends the Leela engine settings with a komi value and a Japanese-rule flag, turning them into
 * command-line arguments in getParameters and reading them back from an argument string in
 * setArgs.
 */
package net.calvavio.fujigoban2.fxml_controller;

import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;

public class SaiSettingController extends LeelaSettingController {
    /**
     * Matches komi with exactly one decimal digit, such as "--komi 7.5"; "--komi 7" or a negative
     * komi does not match, so setArgs leaves the field unchanged.
     */
    private static final Pattern KOMI = Pattern.compile("--komi ([0-9]+\\.[0-9])");

    @FXML private CheckBox mJapaneseRule;
    @FXML private TextField mKomi;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        super.initialize(location, resources);
        mJapaneseRule.setSelected(true);
        mKomi.setText("6.5");
    }

    @Override int getWeightsGridPaneRow() { return 8;}

    @Override
    public String getParameters() {
        StringBuilder sb = new StringBuilder();
        try {
            // Komi that fails to parse is left out; "6.5" with Japanese checked gives "--komi 6.5
            // --japanese " followed by the superclass parameters.
            float komi = Float.parseFloat(mKomi.getText());
            // engine arguments always use a dot as decimal separator
            sb.append("--komi ").append(String.format(Locale.ROOT, "%.1f ", komi));
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        if (mJapaneseRule.isSelected()) sb.append("--japanese ");
        sb.append(super.getParameters());
        return sb.toString();
    }

    @Override
    public void setArgs(String arg) {
        super.setArgs(arg);
        Matcher m;
        if ((m = KOMI.matcher(arg)).find()) {
            mKomi.setText(m.group(1));
        }

        // Either the long flag or the short "-j " form selects Japanese rules, and absence of both
        // clears the box, overriding the default set in initialize.
        boolean jp = arg.contains("--japanese") || arg.contains("-j ");
        mJapaneseRule.setSelected(jp);
    }
}
