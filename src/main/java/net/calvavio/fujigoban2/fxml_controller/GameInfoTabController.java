/*
 * Shows a read-only summary of the current game: player names with ranks, captures, move number,
 * handicap, komi and result. Game-info values arrive as property change events named by SGF
 * idents, and captures and move number arrive as board model events. setGobanController registers
 * for both, plus an SGF listener that blanks the labels when the game changes. Names and ranks
 * come in separate events, so the last of each is cached and the two are rebuilt into one label.
 */
package net.calvavio.fujigoban2.fxml_controller;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

import net.calvavio.board.GobanModelEvent;
import net.calvavio.board.GobanModelEventListener;
import net.calvavio.board.GobanState;
import net.calvavio.board.HandicapKomiFormatter;
import net.calvavio.board.RankFormatter;
import net.calvavio.board.ResultFormatter;
import net.calvavio.fujigoban2.AbstractGobanController;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.editor.LocalGobanController;
import net.calvavio.sgf.NoOpSgfListener;

public class GameInfoTabController implements PropertyChangeListener, Initializable, GobanModelEventListener {
    @FXML
    private ImageView mImageB;

    @FXML
    private ImageView mImageW;

    @FXML
    private Label mTextMoveNumber;

    @FXML
    private Label mTextPB;

    @FXML
    private Label mTextPW;

    @FXML
    private Label mTextCapB;

    @FXML
    private Label mTextCapW;

    @FXML
    private Label mTextHandicap;

    @FXML
    private Label mTextKomi;

    @FXML
    private Label mTextResult;

    @FXML
    private Label mEditButton;

    /**
     * Last name and rank received for each colour; a PB event alone still needs the stored BR to
     * rebuild black's label.
     */
    private String mPlayerB = "";
    private String mPlayerW = "";
    private String mRankB = "";
    private String mRankW = "";

    private AbstractGobanController mCtrl;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        mImageB.setImage(Resources.loadImage("ic_face_black_24dp.png"));
        mImageW.setImage(Resources.loadImage("ic_face_white_24dp.png"));
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt == null) {
            return;
        }
        String name = evt.getPropertyName();

        final HandicapKomiFormatter handicapFormatter = HandicapKomiFormatter.getInstance();

        // Only these seven idents are handled and any other name is ignored; new values are cast
        // to String, so each handled event has to carry text.
        if ("PB".equals(name)) {
            mPlayerB = (String) evt.getNewValue();
            updateLabelB();
        } else if ("BR".equals(name)) {
            mRankB = (String) evt.getNewValue();
            updateLabelB();
        } else if ("PW".equals(name)) {
            mPlayerW = (String) evt.getNewValue();
            updateLabelW();
        } else if ("WR".equals(name)) {
            mRankW = (String) evt.getNewValue();
            updateLabelW();
        } else if ("HA".equals(name)) {
            mTextHandicap.setText(handicapFormatter.formatHandicap((String) evt.getNewValue()));
        } else if ("KM".equals(name)) {
            mTextKomi.setText(HandicapKomiFormatter.formatKomi((String) evt.getNewValue()));
        } else if ("RE".equals(name)) {
            Locale locale = Locale.getDefault();
            String result = ResultFormatter.parse((String) evt.getNewValue()).format(locale);
            mTextResult.setText(result);
        }

    }

    @Override
    public void onGobanModelEventChanged(GobanModelEvent gme) {
        GobanState gs = gme.getGobanState();
        // Captures count the opponent's dead stones: black's label shows dead white stones and
        // white's label shows dead black ones.
        mTextCapB.setText(String.valueOf(gs.getDeadWhite()));
        mTextCapW.setText(String.valueOf(gs.getDeadBlack()));

        int num;
        // A move number of 0 shows an empty label instead of a number.
        if ((num = gs.getMoveNumber()) > 0) {
            mTextMoveNumber.setText(num + Resources.getString("gameInfoTab.moveNumber"));
        } else {
            mTextMoveNumber.setText("");
        }
    }

    private void updateLabelB() {
        mTextPB.setText(formatPlayer(mPlayerB, mRankB));
    }

    private void updateLabelW() {
        mTextPW.setText(formatPlayer(mPlayerW, mRankW));
    }

    // 段位を名前の幅（Shift_JIS のバイト数）に右寄せして次の行に置く
    private String formatPlayer(String name, String rank) {
        // Shift_JIS counts a full-width character as 2 bytes, so "Lee" gives width 3 and a
        // two-kanji name width 4, making the format "%s%n%4s"; an empty name gives "%s%n%s" with
        // no padding. The default charset is used if Shift_JIS cannot be looked up.
        Charset charset;
        try {
            charset = Charset.forName("Shift_JIS");
        } catch (Exception e) {
            charset = Charset.defaultCharset();
        }
        String len = name.isEmpty() ? "" : String.valueOf(name.getBytes(charset).length);
        String format = "%s%n%" + len + "s";
        String formattedRank = RankFormatter.getInstance().formatRank(rank);
        return String.format(Locale.getDefault(), format, name, formattedRank);
    }

    @FXML
    private void openGameInfoEditor() {
        // Does nothing for other controller types, and setGobanController hides the edit button
        // for them.
        if (mCtrl instanceof LocalGobanController) {
            ((LocalGobanController) mCtrl).showSettings();
        }
    }

    /**
     * Until this runs, no events reach the tab and mCtrl stays null.
     */
    public void setGobanController(AbstractGobanController ctrl) {
        this.mCtrl = ctrl;
        ctrl.addGameInfoListener(this);
        ctrl.addModelListener(this);
        ctrl.getSgf().addListener(new MySgfListener());

        if (!(ctrl instanceof LocalGobanController)) {
            mEditButton.setVisible(false);
        }
    }

    private class MySgfListener extends NoOpSgfListener {
        @Override
        public void gameChanged() {
            GameInfoTabController.this.clear();
        }
    }

    private void clear() {
        mTextPB.setText("");
        mTextPW.setText("");
        mTextCapB.setText("");
        mTextCapW.setText("");
        mTextHandicap.setText("");
        // The komi is left: the game info resets it to the default 6.5, and a game with that komi
        // sends no change afterwards.
        mTextResult.setText("");
    }

}
