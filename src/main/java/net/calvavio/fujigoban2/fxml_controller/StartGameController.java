package net.calvavio.fujigoban2.fxml_controller;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;

import net.calvavio.fujigoban2.Goban;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.Settings;
import net.calvavio.fujigoban2.computer.ComputerGobanController;
import net.calvavio.fujigoban2.computer.EngineManager;
import net.calvavio.fujigoban2.computer.Program;
import net.calvavio.fujigoban2.computer.Programs;
import net.calvavio.gtp.GtpCommand;
import net.calvavio.gtp.Match;
import net.calvavio.gtp.engine.GtpEngine;
import net.calvavio.sgf.Sgf;
import net.calvavio.sgf.property.PropertyHA;
import net.calvavio.sgf.property.PropertyKM;

/**
 * StartGameDialog Controller.
 */
public class StartGameController implements Initializable {

    /**
     * MAIN_TIME is in minutes (getTimeSetting multiplies it by 60). BYO_YOMI_TIME is in seconds.
     */
    private static final String KEY = "StartGame";

    private static final int MAIN_TIME = 0;
    private static final int BYO_YOMI_TIME = 15;

    @FXML
    private ToggleGroup mToggleGroup;
    @FXML
    private RadioButton mNewGame;
    @FXML
    private RadioButton mResume;
    @FXML
    private ComboBox<String> mBlack;
    @FXML
    private ComboBox<String> mWhite;
    @FXML
    private ComboBox<Integer> mBoardSize;
    @FXML
    private ComboBox<Integer> mHandicap;
    @FXML
    private TextField mKomi;
    @FXML
    private TextField mMainTime;
    @FXML
    private TextField mByoYomiTime;
    @FXML
    private TextField mByoYomiStones;

    private final ObservableList<String> mNames = FXCollections.observableArrayList();
    private List<Program> mPrograms;
    private ComputerGobanController mComputerGobanCtrl;

    /**
     * An initialization method.
     *
     * @param location  The location used to resolve relative paths for the root object, or
     *                  {@code null} if the location is not known.
     *
     * @param resources The resources used to localize the root object, or {@code null} if
     *                  the root object was not localized.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {

        // mNames must list the programs in the same order as mPrograms, with the "you" entry last.
        // getEngineAt relies on this: a combo index below mPrograms.size() is a program, and an
        // index equal to it is the human player.
        mPrograms = new ArrayList<>(Programs.getInstance().loadPrograms().values());
        mPrograms.forEach(p -> mNames.add(p.getName()));
        mNames.add(Resources.getString("comp.you"));

        mBlack.setItems(mNames);
        mWhite.setItems(mNames);

        // Only these sizes can be chosen. Setting any other size selects nothing from this list.
        mBoardSize.setItems(FXCollections.observableArrayList(4, 5, 6, 7, 9, 13, 19));

        // One stone is not offered, so the handicap is either none or 2 to 9 fixed stones.
        mHandicap.setItems(FXCollections.observableArrayList(0, 2, 3, 4, 5, 6, 7, 8, 9));

        mToggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
        });

        // This fires on every size change, including the one made by restoreSettings below.
        // restoreSettings selects the players first, so the check reads the restored players.
        mBoardSize.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> checkAqBoardSize(newValue));

        restoreSettings();
    }

    /**
     * If the board size is not 19x19, displays a message if either program is AQ or Leela Zero.
     *
     * @param boardSize the new board size.
     */
    private void checkAqBoardSize(int boardSize) {
        // The engines are matched by a prefix of their display name. If one side is AQ and the
        // other Leela Zero, only the AQ warning is shown.
        if (boardSize != 19) {
            String black = mBlack.getSelectionModel().getSelectedItem();
            String white = mWhite.getSelectionModel().getSelectedItem();
            if (black.startsWith("AQ") || white.startsWith("AQ")) {
                Goban.showWarning("AQ " + Resources.getString("comp.newgame.boardSize.warning.not19x19"));
            } else if (black.startsWith("Leela Zero") || white.startsWith("Leela Zero")) {
                Goban.showWarning("Leela Zero " + Resources.getString("comp.newgame.boardSize.warning.not19x19"));
            }
        }
    }

    /**
     * Restores program settings.
     */
    private void restoreSettings() {
        mResume.setSelected(Settings.getBoolean("StartGameResume", false));

        String you = Resources.getString("comp.you");
        // When nothing is stored, both sides default to the human player.
        mBlack.getSelectionModel().select(Settings.getString("StartGameBlack", you));
        mWhite.getSelectionModel().select(Settings.getString("StartGameWhite", you));

        // The value is boxed so that select(Object) picks the item 19. Passing an int would call
        // select(int) and treat it as an index.
        mBoardSize.getSelectionModel().select(Integer.valueOf(Settings.getInt("StartGameBoardSize", 19)));

        mHandicap.getSelectionModel().select(Integer.valueOf(Settings.getInt("StartGameHandicap", 0)));
        mKomi.setText(Settings.getString("StartGameKomi", "6.5"));

        mMainTime.setText(String.valueOf(Settings.getInt("StartGameMainTime", MAIN_TIME)));
        mByoYomiTime.setText(String.valueOf(Settings.getInt("StartGameByoYomiTime", BYO_YOMI_TIME)));
        mByoYomiStones.setText(String.valueOf(Settings.getInt("StartGameByoYomiStones", 1)));
    }

    /**
     * Saves parameters.
     */
    private void saveSettings() {
        Settings.putBoolean("StartGameResume", mResume.isSelected());

        // The names are taken from mNames by index, so what is saved is the entry the index
        // resolves to.
        String black = mNames.get(mBlack.getSelectionModel().getSelectedIndex());
        String white = mNames.get(mWhite.getSelectionModel().getSelectedIndex());

        // program name
        Settings.putString("StartGameBlack", black);
        Settings.putString("StartGameWhite", white);

        Settings.putInt("StartGameBoardSize", getBoardSize());
        Settings.putInt("StartGameHandicap", getHandicap());
        // Komi is stored with one decimal and a decimal point, e.g. 6.5 becomes "6.5", so that
        // getKomi can read it back.
        Settings.putString("StartGameKomi", String.format(Locale.ROOT, "%1.1f", getKomi()));

        // Text that is not an integer is not saved, and the stored value for that field is kept.
        putIntSetting("StartGameMainTime", mMainTime.getText());
        putIntSetting("StartGameByoYomiTime", mByoYomiTime.getText());
        putIntSetting("StartGameByoYomiStones", mByoYomiStones.getText());
    }

    /**
     * Saves an integer setting if the text parses as an integer.
     *
     * @param key  the setting key.
     * @param text the text to parse.
     */
    private static void putIntSetting(String key, String text) {
        try {
            Settings.putInt(key, Integer.parseInt(text));
        } catch (NumberFormatException e) {
            // Do nothing.
        }
    }

    /**
     * Restores the game info from the Sgf.
     *
     * @param sgf the Sgf.
     */
    public void restoreGameInfo(Sgf sgf) {
        // Only the fields present in the Sgf are applied. A missing KM keeps the current komi,
        // while a missing HA resets the handicap to 0.
        setBoardSize(sgf.getBoardSize());

        PropertyKM km;
        if ((km = (PropertyKM) sgf.getProperty("KM")) != null) {
            try {
                // An unparseable KM value is logged and leaves the komi field unchanged.
                float f = Float.parseFloat(km.getValueString());
                // The komi is normalized to one decimal, e.g. "6.50" becomes "6.5".
                setKomi(String.format(Locale.ROOT, "%1.1f", f));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }

        PropertyHA ha;
        if ((ha = (PropertyHA) sgf.getProperty("HA")) != null) {
            try {
                Integer handicap = ha.getValue();
                setHandicap(handicap);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            setHandicap(0);
        }
    }

    /**
     * Gets the black player.
     *
     * @return The black player
     */
    public GtpEngine getBlack() {
        // The index is -1 when nothing is selected, and getEngineAt then returns null.
        int index = mBlack.getSelectionModel().getSelectedIndex();

        return getEngineAt(index);
    }

    /**
     * Gets the white player.
     *
     * @return The white player
     */
    public GtpEngine getWhite() {
        int index = mWhite.getSelectionModel().getSelectedIndex();

        return getEngineAt(index);
    }

    /**
     * Gets GtpEngine at the specified index.
     *
     * @param index the engine's index.
     * @return the GtpEngine at index if exists, otherwise null.
     */
    private GtpEngine getEngineAt(int index) {
        // Each call creates a fresh engine for the program, so repeated calls never share an
        // engine.
        if (index >= 0 && index < mPrograms.size()) {
            Program program = mPrograms.get(index);
            GtpEngine engine = Programs.createEngine(program);
            engine.setName(program.getName());
            return engine;
        } else if (index == mPrograms.size()) {
            return mComputerGobanCtrl.getHumanPlayer();
        } else {
            return null;
        }
    }

    /**
     * Gets the board size.
     *
     * @return the board size
     */
    public int getBoardSize() {
        // Requires a selected size, since the Integer item is unboxed.
        return mBoardSize.getSelectionModel().getSelectedItem();
    }

    /**
     * Gets the number of handicap stones.
     *
     * @return The number of handicap stones
     */
    public int getHandicap() {
        return mHandicap.getSelectionModel().getSelectedItem();
    }

    /**
     * Gets the handicap type.
     *
     * @return The handicap type
     */
    private Match.Handicap getHandicapType() {
        // The handicap type is always FIXED.
        return Match.Handicap.FIXED;
    }

    /**
     * Gets the komi value.
     *
     * @return The komi value
     */
    public float getKomi() {
        try {
            return Float.parseFloat(mKomi.getText());
        } catch(NumberFormatException e) {
            // Komi text that cannot be parsed falls back to 0.5.
            return 0.5f;
        }
    }

    /**
     * Gets the Match.
     *
     * @return The Match.
     */
    public Match getMatch() throws IllegalArgumentException {
        GtpEngine bPlayer = getBlack();
        GtpEngine wPlayer = getWhite();
        // The engines are handed over before the null checks, so replaceEngines can receive null
        // for an unresolved side.
        EngineManager.getInstance().replaceEngines(bPlayer, wPlayer);

        if (bPlayer == null) {
            throw new NullPointerException("Black player is null.");
        }
        if (wPlayer == null) {
            throw new NullPointerException("White player is null.");
        }

        Match.Builder builder = new Match.Builder().setBlackPlayer(bPlayer)
                .setWhitePlayer(wPlayer)
                .setBoardSize(getBoardSize())
                .setHandicap(getHandicap())
                .setHandicapType(getHandicapType())
                .setKomi(getKomi());

        Match match = builder.build();

        match.setKeepBoard(isResume());
        // The arguments are main time in seconds, byo-yomi time in seconds, and byo-yomi stones,
        // e.g. "10", "30", "1" gives "600 30 1".
        GtpCommand cmd = new GtpCommand("time_settings", getTimeSetting());
        match.addSetupCommand(cmd);

        // Settings are saved only once a match has been built. A null player throws above, and
        // nothing is saved.
        saveSettings();

        return match;
    }

    /**
     * Gets the time setting for GTP.
     * @return the time setting for GTP.
     */
    private String getTimeSetting() {

        // These fallbacks apply per field when its text is not an integer. A bad main-time entry
        // gives 15 seconds, not 15 minutes.
        int mainTime  = 15;
        int byoYomiTime = 10;
        int byoYomiStones = 1;

        try {
            // The field holds minutes, e.g. 10 becomes 600 seconds.
            mainTime = Integer.parseInt(mMainTime.getText()) * 60;
        } catch (NumberFormatException e) {
            // Do nothing.
        }
        try {
            byoYomiTime = Integer.parseInt(mByoYomiTime.getText());
        } catch (NumberFormatException e) {
            // Do nothing.
        }
        try {
            byoYomiStones = Integer.parseInt(mByoYomiStones.getText());
        } catch (NumberFormatException e) {
            // Do nothing.
        }
        return String.format(Locale.ROOT, "%d %d %d", mainTime, byoYomiTime, byoYomiStones);
    }

    /**
     * Checks isNewGame.
     *
     * @return true if new game, otherwise false.
     */
    public boolean isNewGame() {
        return mNewGame.isSelected();
    }

    /**
     * Checks isResume.
     *
     * @return true if resume, otherwise false.
     */
    private boolean isResume() {
        return mResume.isSelected();
    }

    /**
     * Sets the board size.
     * @param boardSize the board size.
     */
    public void setBoardSize(int boardSize) {
        // The value is boxed so that the board size is selected as an item, not as an index.
        mBoardSize.getSelectionModel().select(Integer.valueOf(boardSize));
    }

    /**
     * Sets the komi value.
     * @param value the komi value.
     */
    public void setKomi(String value) {
        mKomi.setText(value);
    }

    /**
     * Sets the handicap.
     * @param value   the handicap value.
     */
    public void setHandicap(Integer value) {
        // value is an Integer, so select(Object) matches the item. A value not in the list, such
        // as 1, is not one of the offered handicaps.
        mHandicap.getSelectionModel().select(value);
    }

    /**
     * Sets resume.
     *
     * @param b     true if resume, otherwise false.
     */
    public void setResume(boolean b) {
        mResume.setSelected(b);
    }

    /**
     * Sets the ComputerGobanController.
     *
     * @param computerGobanCtrl the ComputerGobanController
     */
    public void setComputerGobanController(ComputerGobanController computerGobanCtrl) {
        mComputerGobanCtrl = computerGobanCtrl;
    }
}
