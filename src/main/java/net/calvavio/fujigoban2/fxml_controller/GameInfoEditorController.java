/*
 * Backs a game-information form for one game record. setSgf stores the record and fills the
 * controls from its properties, and save writes the controls back into the same record. Most text
 * fields map one-to-one to an SGF property ident. Ranks, rules, handicap and time limit go through
 * combo boxes whose items are built while loading. The rank and rule combos show localized labels,
 * and two maps tie each label to its SGF value: the maps are read forward on load and in reverse
 * on save. setSgf must come before save, since both read and write mSgf.
 */
package net.calvavio.fujigoban2.fxml_controller;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import net.calvavio.board.RankFormatter;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.components.ResultEditorDialog;
import net.calvavio.sgf.Sgf;
import net.calvavio.sgf.property.IllegalPropertyException;
import net.calvavio.sgf.property.Property;
import net.calvavio.sgf.property.PropertyAN;
import net.calvavio.sgf.property.PropertyBR;
import net.calvavio.sgf.property.PropertyBT;
import net.calvavio.sgf.property.PropertyCP;
import net.calvavio.sgf.property.PropertyDT;
import net.calvavio.sgf.property.PropertyEV;
import net.calvavio.sgf.property.PropertyGC;
import net.calvavio.sgf.property.PropertyGN;
import net.calvavio.sgf.property.PropertyHA;
import net.calvavio.sgf.property.PropertyKM;
import net.calvavio.sgf.property.PropertyON;
import net.calvavio.sgf.property.PropertyOT;
import net.calvavio.sgf.property.PropertyPB;
import net.calvavio.sgf.property.PropertyPC;
import net.calvavio.sgf.property.PropertyPW;
import net.calvavio.sgf.property.PropertyRE;
import net.calvavio.sgf.property.PropertyRO;
import net.calvavio.sgf.property.PropertyRU;
import net.calvavio.sgf.property.PropertySO;
import net.calvavio.sgf.property.PropertyTM;
import net.calvavio.sgf.property.PropertyUS;
import net.calvavio.sgf.property.PropertyWR;
import net.calvavio.sgf.property.PropertyWT;
import net.calvavio.sgf.property.value.IllegalPropValueException;

public class GameInfoEditorController implements Initializable {

    /**
     * Largest handicap offered and largest HA value accepted on load; the combo holds 2 up to this
     * value, which is 24 items.
     */
    private static final int MAX_HANDICAP = 25;

    /**
     * Game record being edited; getValue reads from it and save writes into it directly, so it has
     * to be set through setSgf before either runs.
     */
    private Sgf mSgf;
    @FXML
    private TextField mBlackPlayerDisplay;

    @FXML
    private TextField mWhitePlayerDisplay;

    @FXML
    private ComboBox<String> mBlackRankDisplay;

    @FXML
    private ComboBox<String> mWhiteRankDisplay;

    @FXML
    private TextField mBlackTeamDisplay;

    @FXML
    private TextField mWhiteTeamDisplay;

    @FXML
    private CheckBox mHasHandicapStones;

    @FXML
    private ComboBox<Integer> mHandicapDisplay;

    @FXML
    private TextField mKomiDisplay;

    @FXML
    private TextField mResultDisplay;

    @FXML
    private TextField mGameNameDisplay;

    @FXML
    private TextField mDateDisplay;

    @FXML
    private TextField mEventDisplay;

    @FXML
    private TextField mRoundDisplay;

    @FXML
    private TextField mPlaceDisplay;

    @FXML
    private ComboBox<Integer> mHourDisplay;

    @FXML
    private ComboBox<Integer> mMinuteDisplay;

    @FXML
    private TextField mOverTimeDisplay;

    @FXML
    private TextField mOpeningDisplay;

    @FXML
    private ComboBox<String> mRuleDisplay;

    @FXML
    private TextArea mGameCommentDisplay;

    @FXML
    private TextField mAnnotatorDisplay;

    @FXML
    private TextField mUserDisplay;

    @FXML
    private TextField mSourceDisplay;

    @FXML
    private TextField mCopyrightDisplay;

    /**
     * Filled by updateRank: keys are SGF rank values and values are the localized labels shown in
     * both rank combos; toSgfRank walks it in reverse when saving.
     */
    private Map<String, String> mRankMap;

    /**
     * SGF rule names mapped to localized labels; the LinkedHashMap keeps insertion order, so the
     * combo lists Japanese first and NZ last.
     */
    private LinkedHashMap<String, String> mRuleMap;


    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // 置石が変わったら既定のコミ 6.5 を 0 にする
        mHandicapDisplay.valueProperty().addListener((observable, oldValue, newValue) -> {
            // Only the exact text "6.5" is replaced, so "6.50" or any other typed komi stays;
            // selecting a handicap while loading also fires this listener.
            if (mKomiDisplay.getText().equals("6.5")) {
                mKomiDisplay.setText("0");
            }
        });

    }

    public void updateValues() {

        mBlackPlayerDisplay.setText(this.getValue("PB"));
        mWhitePlayerDisplay.setText(this.getValue("PW"));

        this.updateRank();

        mBlackTeamDisplay.setText(this.getValue("BT"));
        mWhiteTeamDisplay.setText(this.getValue("WT"));

        updateHandicap();

        mKomiDisplay.setText(this.getValue("KM"));
        mResultDisplay.setText(this.getValue("RE"));

        mGameNameDisplay.setText(this.getValue("GN"));
        mDateDisplay.setText(this.getValue("DT"));

        mEventDisplay.setText(this.getValue("EV"));
        mRoundDisplay.setText(this.getValue("RO"));
        mPlaceDisplay.setText(this.getValue("PC"));

        this.updateTime();
        mOverTimeDisplay.setText(this.getValue("OT"));
        mOpeningDisplay.setText(this.getValue("ON"));

        this.updateRule();
        mGameCommentDisplay.setText(this.getValue("GC"));
        mAnnotatorDisplay.setText(this.getValue("AN"));
        mUserDisplay.setText(this.getValue("US"));
        mSourceDisplay.setText(this.getValue("SO"));
        mCopyrightDisplay.setText(this.getValue("CP"));
    }

    private void updateRank() {
        mRankMap = RankFormatter.getInstance().getRanks();
        mBlackRankDisplay.getItems().addAll(mRankMap.values());
        mWhiteRankDisplay.getItems().addAll(mRankMap.values());

        String br, wr;
        // A BR that is a key of mRankMap selects its label; any other BR text, including "" when
        // absent, is shown exactly as stored.
        if ((br = mRankMap.get(this.getValue("BR"))) != null) {
            mBlackRankDisplay.getSelectionModel().select(br);
        } else {
            mBlackRankDisplay.setValue(this.getValue("BR"));
        }
        if ((wr = mRankMap.get(this.getValue("WR"))) != null) {
            mWhiteRankDisplay.getSelectionModel().select(wr);
        } else {
            mWhiteRankDisplay.setValue(this.getValue("WR"));
        }

    }

    private void updateHandicap() {
        // The number combo stays disabled while the box is unticked; the binding keeps the two in
        // step without a separate listener.
        mHandicapDisplay.disableProperty().bind(mHasHandicapStones.selectedProperty().not());

        for (int i = 2; i <= MAX_HANDICAP; i++) {
            mHandicapDisplay.getItems().add(i);
        }

        String ha;
        // With no HA property the box stays unticked and no number is selected.
        if ((ha = this.getValue("HA")).isEmpty()) return;

        try {
            int num;
            // Only HA from 2 to 25, the numbers offered, ticks the box. HA of 0, 1, a larger value
            // or non-numeric text leaves it unticked. For example, HA 3 selects index 1.
            if ((num = Integer.parseInt(ha)) > 1 && num <= MAX_HANDICAP) {
                mHasHandicapStones.setSelected(true);
                mHandicapDisplay.getSelectionModel().select(num - 2);
            }
        } catch (NumberFormatException ignore) {
        }

    }

    private void updateTime() {
        // Hours offered are 0 to 99 and minutes 0 to 59, and each item equals its own index.
        for (int i = 0; i < 100; i++) {
            mHourDisplay.getItems().add(i);
        }
        for (int i = 0; i < 60; i++) {
            mMinuteDisplay.getItems().add(i);
        }

        String tm;
        if ((tm = this.getValue("TM")).isEmpty()) return;

        try {
            double time;
            // TM is in seconds: 5400 gives hour 5400 / 3600 = 1 and minute (5400 % 3600) / 60 =
            // 30, leftover seconds are dropped, and 0, negative or non-numeric TM leaves both
            // combos unselected.
            if ((time = Double.parseDouble(tm)) > 0.0) {
                Integer hour = (int) (time / 3600);
                Integer minute = (int) ((time % 3600) / 60);
                mHourDisplay.getSelectionModel().select(hour);
                mMinuteDisplay.getSelectionModel().select(minute);
            }
        } catch (NumberFormatException ignore) {
        }
    }

    private void updateRule() {
        mRuleMap = new LinkedHashMap<>();
        mRuleMap.put("Japanese", Resources.getString("rule.Japanese"));
        mRuleMap.put("Chinese", Resources.getString("rule.Chinese"));
        mRuleMap.put("Taiwan", Resources.getString("rule.Taiwan"));
        mRuleMap.put("Korean", Resources.getString("rule.Korean"));
        mRuleMap.put("AGA", Resources.getString("rule.AGA"));
        mRuleMap.put("GOE", Resources.getString("rule.GOE"));
        mRuleMap.put("NZ", Resources.getString("rule.NZ"));

        mRuleDisplay.getItems().addAll(mRuleMap.values());

        String rule = this.getValue("RU");
        // A known SGF rule shows its label; an unknown RU text is shown unchanged, and an absent
        // RU as empty text.
        String value = mRuleMap.getOrDefault(rule, rule);
        mRuleDisplay.setValue(value);
    }

    /**
     * Returns the value text of the property with this ident, or "" when mSgf lacks it, so callers
     * can test isEmpty without null checks.
     */
    private String getValue(String ident) {
        Property<?> property;
        if ((property = mSgf.getProperty(ident)) != null) {
            return property.getPropValue().getValue();
        }
        return "";
    }

    public Sgf getSgf() {
        return mSgf;
    }

    /**
     * Stores the record and refills the form at once; updateValues is where the combos receive
     * their items.
     */
    public void setSgf(Sgf sgf) {
        mSgf = sgf;
        updateValues();
    }

    /**
     * Writes the controls back into mSgf in form order, setting or removing one property per
     * field; PB and PW are always written, even when empty. An IllegalPropValueException from any
     * field ends the save at that field, so properties written before it keep their new values and
     * later ones keep their old ones.
     */
    public void save() {
        try {
            // 黒プレイヤー
            String text = mBlackPlayerDisplay.getText();
            mSgf.setGameInfoProperty(new PropertyPB(text));

            // 白プレイヤー
            text = mWhitePlayerDisplay.getText();
            mSgf.setGameInfoProperty(new PropertyPW(text));

            // 黒段位
            if ((text = mBlackRankDisplay.getSelectionModel().getSelectedItem()) != null && !text.isEmpty()) {
                // toSgfRank turns the chosen label back into its SGF rank, for example the label
                // shown for "1d" back into "1d".
                mSgf.setGameInfoProperty(new PropertyBR(toSgfRank(text)));
            } else {
                mSgf.removeGameInfoProperty("BR");
            }

            // 白段位
            if ((text = mWhiteRankDisplay.getSelectionModel().getSelectedItem()) != null && !text.isEmpty()) {
                mSgf.setGameInfoProperty(new PropertyWR(toSgfRank(text)));
            } else {
                mSgf.removeGameInfoProperty("WR");
            }

            // 黒チーム
            if (!(text = mBlackTeamDisplay.getText()).isEmpty()) {
                mSgf.setGameInfoProperty(new PropertyBT(text));
            } else {
                mSgf.removeGameInfoProperty("BT");
            }

            // 白チーム
            if (!(text = mWhiteTeamDisplay.getText()).isEmpty()) {
                mSgf.setGameInfoProperty(new PropertyWT(text));
            } else {
                mSgf.removeGameInfoProperty("WT");
            }

            // ハンデ
            if (mHasHandicapStones.isSelected()) {
                int i;
                // A ticked box with no number chosen counts as no handicap.
                if (mHandicapDisplay.getValue() != null && (i = mHandicapDisplay.getValue()) > 1) {
                    mSgf.setGameInfoProperty(new PropertyHA(i));
                } else {
                    mSgf.setGameInfoProperty(new PropertyHA(0));
                    mSgf.removeGameInfoProperty("HA");
                }
            } else {
                mSgf.setGameInfoProperty(new PropertyHA(0));
                mSgf.removeGameInfoProperty("HA");
            }

            // コミ
            if (!(text = mKomiDisplay.getText()).isEmpty()) {
                try {
                    // Komi text rejected with IllegalPropertyException is skipped, and saving goes
                    // on with the next field.
                    mSgf.setGameInfoProperty(new PropertyKM(text));
                } catch (IllegalPropertyException ignore) {
                }
            } else {
                mSgf.removeGameInfoProperty("KM");
            }

            // 結果
            if (!(text = mResultDisplay.getText()).isEmpty()) {
                mSgf.setGameInfoProperty(new PropertyRE(text));
            } else {
                mSgf.removeGameInfoProperty("RE");
            }

            // 対局名
            if (!(text = mGameNameDisplay.getText()).isEmpty()) {
                mSgf.setGameInfoProperty(new PropertyGN(text));
            } else {
                mSgf.removeGameInfoProperty("GN");
            }

            // 対局日
            if (!(text = mDateDisplay.getText()).isEmpty()) {
                mSgf.setGameInfoProperty(new PropertyDT(text));
            } else {
                mSgf.removeGameInfoProperty("DT");
            }

            // 大会名
            if (!(text = mEventDisplay.getText()).isEmpty()) {
                mSgf.setGameInfoProperty(new PropertyEV(text));
            } else {
                mSgf.removeGameInfoProperty("EV");
            }

            // 回戦
            if (!(text = mRoundDisplay.getText()).isEmpty()) {
                mSgf.setGameInfoProperty(new PropertyRO(text));
            } else {
                mSgf.removeGameInfoProperty("RO");
            }

            // 対局場所
            if (!(text = mPlaceDisplay.getText()).isEmpty()) {
                mSgf.setGameInfoProperty(new PropertyPC(text));
            } else {
                mSgf.removeGameInfoProperty("PC");
            }

            // 制限時間
            if (mHourDisplay.getSelectionModel().isEmpty() || mMinuteDisplay.getSelectionModel().isEmpty()) {
                mSgf.removeGameInfoProperty("TM");
            } else {
                try {
                    int hours = mHourDisplay.getValue();
                    int minutes = mMinuteDisplay.getValue();
                    double time;
                    if ((time = (hours * 3600 + minutes * 60)) > 0) {
                        mSgf.setGameInfoProperty(new PropertyTM(time));
                    } else {
                        mSgf.removeGameInfoProperty("TM");
                    }
                } catch (IllegalPropertyException ignore) {
                }
            }

            // 秒読み
            if (!(text = mOverTimeDisplay.getText()).isEmpty()) {
                mSgf.setGameInfoProperty(new PropertyOT(text));
            } else {
                mSgf.removeGameInfoProperty("OT");
            }

            // 戦型
            if (!(text = mOpeningDisplay.getText()).isEmpty()) {
                mSgf.setGameInfoProperty(new PropertyON(text));
            } else {
                mSgf.removeGameInfoProperty("ON");
            }

            // ルール
            if ((text = mRuleDisplay.getValue()) != null && !text.isEmpty()) {
                boolean found = false;
                for (Map.Entry<String, String> entry : mRuleMap.entrySet()) {
                    if (text.equalsIgnoreCase(entry.getValue())) {
                        mSgf.setGameInfoProperty(new PropertyRU(entry.getKey()));
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    mSgf.setGameInfoProperty(new PropertyRU(text));
                }

            } else {
                mSgf.removeGameInfoProperty("RU");
            }

            // 総評
            if (!(text = mGameCommentDisplay.getText()).isEmpty()) {
                mSgf.setGameInfoProperty(new PropertyGC(text));
            } else {
                mSgf.removeGameInfoProperty("GC");
            }

            // 校正者
            if (!(text = mAnnotatorDisplay.getText()).isEmpty()) {
                mSgf.setGameInfoProperty(new PropertyAN(text));
            } else {
                mSgf.removeGameInfoProperty("AN");
            }

            // 清書
            if (!(text = mUserDisplay.getText()).isEmpty()) {
                mSgf.setGameInfoProperty(new PropertyUS(text));
            } else {
                mSgf.removeGameInfoProperty("US");
            }

            // 出典
            if (!(text = mSourceDisplay.getText()).isEmpty()) {
                mSgf.setGameInfoProperty(new PropertySO(text));
            } else {
                mSgf.removeGameInfoProperty("SO");
            }

            // 著作権
            if (!(text = mCopyrightDisplay.getText()).isEmpty()) {
                mSgf.setGameInfoProperty(new PropertyCP(text));
            } else {
                mSgf.removeGameInfoProperty("CP");
            }

        } catch (IllegalPropValueException ignore) {
        }

    }

    /**
     * Opens the result dialog with the current result text; only an OK answer replaces the field,
     * and cancelling or closing keeps it.
     */
    public void openResultDialog() {
        ResultEditorDialog dialog = new ResultEditorDialog(mResultDisplay.getText());
        Optional<ButtonType> result;
        if ((result = dialog.showAndWait()).isPresent() && result.get() == ButtonType.OK) {
            mResultDisplay.setText(dialog.getGameResult());
        }
    }

    /**
     * Reverse lookup in mRankMap that ignores case; a label matching no entry is returned
     * unchanged, so a typed rank is saved as typed. mRankMap has to be filled by updateRank first.
     */
    private String toSgfRank(String text) {
        for (Map.Entry<String, String> pair : mRankMap.entrySet()) {
            if (pair.getValue().equalsIgnoreCase(text)) {
                return pair.getKey();
            }
        }
        return text;
    }


    /**
     * Keeps two parallel lists, so index i of getItems matches getSgfValue(i); both follow the
     * same seven-rule order as mRuleMap.
     */
    private static class RuleItemBuilder {
        private final List<String> items;
        private final List<String> sgfRules;

        public RuleItemBuilder() {
            this.items = new ArrayList<>();
            this.sgfRules = new ArrayList<>();
            sgfRules.add("Japanese");
            items.add(Resources.getString("rule.Japanese"));
            sgfRules.add("Chinese");
            items.add(Resources.getString("rule.Chinese"));
            sgfRules.add("Taiwan");
            items.add(Resources.getString("rule.Taiwan"));
            sgfRules.add("Korean");
            items.add(Resources.getString("rule.Korean"));
            sgfRules.add("AGA");
            items.add(Resources.getString("rule.AGA"));
            sgfRules.add("GOE");
            items.add(Resources.getString("rule.GOE"));
            sgfRules.add("NZ");
            items.add(Resources.getString("rule.NZ"));
        }

        /**
         * toArray returns a new array on each call, so changes to it do not reach the list.
         */
        public CharSequence[] getItems() {
            return items.toArray(new String[0]);
        }

        public CharSequence getSgfValue(int index) {
            return sgfRules.get(index);
        }
    }

    /**
     * Builds parallel lists of SGF ranks and formatted labels in the order 9p to 1p, 9d to 1d,
     * then 1k to 50k, 68 entries in all; index 0 is "9p", index 9 is "9d" and index 18 is "1k".
     */
    private static class RankItemBuilder {

        private final List<String> items;
        private final List<String> sgfRanks;

        public RankItemBuilder() {
            this.items = new ArrayList<>();
            this.sgfRanks = new ArrayList<>();

            String rank;
            // add Professional 9Dan - Professional 1Dan
            for (int i = 9; i > 0; i--) {
                rank = i + "p";
                sgfRanks.add(rank);
                items.add(formatRank(rank));
            }

            // add 9Dan - 1Dan
            for (int i = 9; i > 0; i--) {
                rank = i + "d";
                sgfRanks.add(rank);
                items.add(formatRank(rank));
            }

            // add 1Kyu - 50Kyu
            for (int i = 1; i <= 50; i++) {
                rank = i + "k";
                sgfRanks.add(rank);
                items.add(formatRank(rank));
            }
        }

        /**
         * Labels come from RankFormatter.getInstance(), the same source updateRank uses for
         * mRankMap.
         */
        private String formatRank(String rank) {
            return RankFormatter.getInstance().formatRank(rank);
        }

        public String[] getItems() {
            return items.toArray(new String[0]);
        }

        /**
         * Index follows the constructor order, so getSgfValue(i) is the SGF rank behind
         * getItems()[i].
         */
        public String getSgfValue(int index) {
            return sgfRanks.get(index);
        }
    }
}
