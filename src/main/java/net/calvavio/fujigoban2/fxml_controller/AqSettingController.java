/*
 * Edits an engine's aq_config.txt through a form. setDirectory checks that the file is writable
 * and fills the controls by matching each line against regexes. save copies the file into a
 * confbak subfolder under a millisecond-timestamped name, then rewrites it line by line from the
 * controls and keeps unrecognized lines unchanged. initialize must run before setDirectory,
 * because restoring selects values among the choice box items it creates.
 */
package net.calvavio.fujigoban2.fxml_controller;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextField;

public class AqSettingController implements Initializable {
    private static final String CONFIG = "aq_config.txt";
    /**
     * Fallbacks when a field does not parse: main time in minutes, byo-yomi in seconds.
     */
    private static final int MAIN_TIME = 0;
    private static final int BYO_YOMI = 15;
    /**
     * Group 1 captures the key and separator and group 2 the value; only group 2 is read. The time
     * patterns allow any text, such as "[sec]", between the name and '='.
     */
    private static final Pattern PAT_GPU = Pattern.compile("(-gpu count\\s*=\\s*)(\\d+)");
    private static final Pattern PAT_THREAD = Pattern.compile("(-thread count\\s*=\\s*)(\\d+)");
    private static final Pattern PAT_MAIN_TIME = Pattern.compile("(-main time.*=\\s*)(\\d+)");
    private static final Pattern PAT_BYOYOMI = Pattern.compile("(-byoyomi.*=\\s*)(\\d+)");
    private static final Pattern PAT_RULE = Pattern.compile("(-japanese rule\\s*=\\s*)([a-z]+)");
    private static final Pattern PAT_KOMI = Pattern.compile("(-komi\\s*=\\s*)([\\d.]+)");
    private static final Pattern PAT_PONDER = Pattern.compile("(-use pondering\\s*=\\s*)([a-z]+)");
    private static final Pattern PAT_RESIGN = Pattern.compile("(-never resign\\s*=\\s*)([a-z]+)");
    @FXML
    private ChoiceBox<Integer> mGPUs;
    @FXML
    private ChoiceBox<Integer> mThreads;
    @FXML
    private CheckBox mJapaneseRule;
    @FXML
    private CheckBox mPondering;
    @FXML
    private CheckBox mNeverResign;
    @FXML
    private TextField mMainTime;
    @FXML
    private TextField mByoYomiTime;
    @FXML
    private TextField mKomi;
    private File mDirectory;

    public void initialize(URL location, ResourceBundle resources) {
        mGPUs.setItems(FXCollections.observableArrayList(new Integer[]{0, 1, 2, 3, 4, 5, 6, 7, 8}));
        mGPUs.getSelectionModel()
            .select(0);
        int processors = Runtime.getRuntime()
            .availableProcessors();

        final List<Integer> threads = new ArrayList<>();
        // Offers 1 up to the processor count and selects the maximum: 8 processors give choices 1
        // to 8, with 8 selected.
        for (int i = 1; i <= processors; i++) {
            threads.add(i);
        }
        mThreads.setItems(FXCollections.observableList(threads));
        mThreads.getSelectionModel()
            .select(Integer.valueOf(processors));
    }

    public void save() throws IOException {
        File bakDir;
        // Saves only when confbak exists or can be created; if mkdir fails, nothing is written and
        // no exception is thrown. The backup is copied before the rewrite, so the previous file
        // survives a failed write.
        if ((bakDir = new File(mDirectory, "confbak")).exists() || bakDir.mkdir()) {
            Path source = Paths.get(mDirectory.getAbsolutePath(), CONFIG);
            Path target = Paths.get(bakDir.getAbsolutePath(), "aq_config_" + System.currentTimeMillis() + ".txt");
            Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
            updateParameters(source);
        }
    }

    private void updateParameters(Path source) throws IOException {
        final List<String> lines = Files.readAllLines(source);
        final List<String> data = new ArrayList<>();
        for (String rawLine: lines) {
            String line;
            // Lines are matched by an exact prefix, including the single space before '='. Lines
            // spaced differently are copied unchanged, even though the regexes in restoreSettings
            // would still read them. Anything after the value on a rewritten line is lost.
            if ((line = rawLine).startsWith("-gpu count =")) {
                data.add("-gpu count =" + mGPUs.getSelectionModel()
                    .getSelectedItem());
            } else if (line.startsWith("-thread count =")) {
                data.add("-thread count =" + mThreads.getSelectionModel()
                    .getSelectedItem());
            } else if (line.startsWith("-main time[sec] =")) {
                // The form shows minutes and the file stores seconds: 90 becomes 5400. Text that
                // is not an integer falls back to 0 and prints a stack trace.
                int min = MAIN_TIME;
                try {
                    min = Integer.parseInt(mMainTime.getText());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                data.add("-main time[sec] =" + min * 60);
            } else if (line.startsWith("-byoyomi[sec] =")) {
                int sec = BYO_YOMI;
                try {
                    sec = Integer.parseInt(mByoYomiTime.getText());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                data.add("-byoyomi[sec] =" + sec);
            } else if (line.startsWith("-emergency time[sec] =")) {
                // Emergency time is always written as 0, whatever the file held.
                data.add("-emergency time[sec] =0");
            } else if (line.startsWith("-japanese rule =")) {
                data.add("-japanese rule =" + getOnOff(mJapaneseRule));
            } else if (line.startsWith("-komi =")) {
                // Unparsable text falls back to 6.5. Float formatting writes "7" as "7.0".
                float f = 6.5F;
                try {
                    f = Float.parseFloat(mKomi.getText());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                data.add("-komi =" + f);
            } else if (line.startsWith("-use pondering =")) {
                data.add("-use pondering =" + getOnOff(mPondering));
            } else if (line.startsWith("-never resign =")) {
                data.add("-never resign =" + getOnOff(mNeverResign));
            } else {
                data.add(line);
            }
        }
        // TRUNCATE_EXISTING stops a shorter rewrite from leaving old bytes at the end. Without
        // CREATE, the file must already exist.
        Files.write(source, data, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);
    }

    private String getOnOff(CheckBox cb) {
        if (cb.isSelected()) {
            return "on";
        }
        return "off";
    }

    /**
     * canWrite is also false when the file is missing, so both cases throw. mDirectory is set even
     * when the exception is thrown.
     */
    public void setDirectory(File dir) throws IOException {
        mDirectory = dir;
        File file;
        if ((file = new File(dir, CONFIG)).canWrite()) {
            restoreSettings();
        } else {
            throw new IOException(CONFIG + " is not writable.");
        }
    }

    private void restoreSettings() throws IOException {
        Path path;
        // For each line, the first pattern that finds a match anywhere in the line wins. Main time
        // is divided by 60 with integer division, so 5400 gives 90 and 100 gives 1.
        final List<String> lines = Files.readAllLines(path = Paths.get(mDirectory.getAbsolutePath(), CONFIG));
        for (String line: lines) {
            Matcher m;
            if ((m = PAT_GPU.matcher(line)).find()) {
                mGPUs.getSelectionModel()
                    .select(Integer.valueOf(m.group(2)));
            } else if ((m = PAT_THREAD.matcher(line)).find()) {
                mThreads.getSelectionModel()
                    .select(Integer.valueOf(m.group(2)));
            } else if ((m = PAT_MAIN_TIME.matcher(line)).find()) {
                int min = Integer.parseInt(m.group(2)) / 60;
                mMainTime.setText(String.valueOf(min));
            } else if ((m = PAT_BYOYOMI.matcher(line)).find()) {
                mByoYomiTime.setText(m.group(2));
            } else if ((m = PAT_RULE.matcher(line)).find()) {
                mJapaneseRule.setSelected("on".equals(m.group(2)));
            } else if ((m = PAT_KOMI.matcher(line)).find()) {
                mKomi.setText(String.valueOf(m.group(2)));
            } else if ((m = PAT_PONDER.matcher(line)).find()) {
                mPondering.setSelected("on".equals(m.group(2)));
            } else if ((m = PAT_RESIGN.matcher(line)).find()) {
                mNeverResign.setSelected("on".equals(m.group(2)));
            }
        }
    }

    /**
     * false leaves every control as it is. true resets threads to all processors and turns
     * pondering off. Only when the default country is Japan does it also turn on the Japanese rule
     * and set komi to 6.5; elsewhere those two controls keep their values.
     */
    public void useDefaultSetting(boolean useDefault) {
        if (useDefault) {
            int processors = Runtime.getRuntime()
                .availableProcessors();
            mThreads.getSelectionModel()
                .select(Integer.valueOf(processors));

            mPondering.setSelected(false);
            if (Locale.getDefault()
                .getCountry()
                .equals(Locale.JAPAN.getCountry())) {
                mJapaneseRule.setSelected(true);
                mKomi.setText("6.5");
            }
        }
    }
}
