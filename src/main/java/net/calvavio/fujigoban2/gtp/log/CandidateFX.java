package net.calvavio.fujigoban2.gtp.log;

import java.util.Locale;

import javafx.beans.property.FloatProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleFloatProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import net.calvavio.gtp.log.AbstractCandidate;

/**
 * A "suggestion".
 */
public class CandidateFX extends AbstractCandidate {

    /**
     * These are the bean names the properties are created with. They must stay in step with the
     * fields they name.
     */
    public static final String NAME = "name";
    public static final String NEXT_MOVE = "nextMove";
    public static final String VISITS = "visits";
    public static final String RATE = "rate";
    public static final String RATE_STRING = "rateString";
    public static final String SCORE = "score";
    public static final String SCORE_STRING = "scoreString";
    public static final String SCORE_ST_DEV = "scoreStDev";
    public static final String SCORE_ST_DEV_STRING = "scoreStDevString";
    public static final String SEQUENCE_STRING = "sequenceString";

    /**
     * The name.
     */
    private StringProperty mName;

    /**
     * The next move e.g. "Q16".
     */
    private StringProperty mNextMove;

    /**
     * The visits as an integer.
     */
    private IntegerProperty mVisits;

    /**
     * The win rate as a float.
     */
    private FloatProperty mRate;

    /**
     * The win rate as a string.
     */
    private StringProperty mRateString;

    /**
     * The score lead as a float.
     */
    private FloatProperty mScore;

    /**
     * The score lead as a string.
     */
    private StringProperty mScoreString;

    /**
     * The standard deviation of score lead as a float.
     */
    private FloatProperty mScoreStDev;

    /**
     * Standard deviation of score lead as a string.
     */
    private StringProperty mScoreStDevString;

    /**
     * Sequence of moves as a string.
     */
    private StringProperty mSequenceString;

    /**
     * Sets the engine name.
     *
     * @param value The engine name.
     */
    @Override
    public void setName(String value) {
        nameProperty().set(value);
    }

    /**
     * Gets the engine name.
     *
     * @return The engine name
     */
    @Override
    public String getName() {
        return nameProperty().get();
    }

    /**
     * @return the engine name.
     */
    public StringProperty nameProperty() {
        if (mName == null) {
            // Properties are created lazily on first access, so the property accessors never
            // return null. Getters on an unset candidate return the property defaults.
            mName = new SimpleStringProperty(this, NAME);
        }
        return mName;
    }

    /**
     * Sets the suggested next move.
     *
     * @param value The engine's suggestion for the next move
     */
    @Override
    public void setNextMove(String value) {
        nextMoveProperty().set(value);
    }

    /**
     * Gets the next move.
     *
     * @return The engine's suggestion for the next move
     */
    @Override
    public String getNextMove() {
        return nextMoveProperty().get();
    }

    /**
     * @return the engine's suggestion for the next move.
     */
    public StringProperty nextMoveProperty() {
        if (mNextMove == null) {
            mNextMove = new SimpleStringProperty(this, NEXT_MOVE);
        }
        return mNextMove;
    }

    /**
     * Gets the number of visits.
     *
     * @return The number of visits
     */
    @Override
    public int getVisits() {
        return visitsProperty().get();
    }

    /**
     * Sets the number of visits.
     *
     * @param visits The number of visits
     */
    @Override
    public void setVisits(int visits) {
        visitsProperty().set(visits);
    }

    /**
     * @return The number of visits
     */
    public IntegerProperty visitsProperty() {
        if (mVisits == null) {
            mVisits = new SimpleIntegerProperty(this, VISITS);
        }
        return mVisits;
    }

    /**
     * @return The win rate
     */
    @Override
    public float getRate() {
        return rateProperty().get();
    }

    /**
     * @param rate The win rate
     */
    @Override
    public void setRate(float rate) {
        // NaN is shown as "N/A". Otherwise the value is shown with one decimal in the default
        // locale, e.g. 53.27 becomes "53.3".
        if (Float.isNaN(rate)) {
            setRateString("N/A");
        } else {
            setRateString(String.format(Locale.getDefault(), "%.1f", rate));
        }
        // The string is updated before the numeric property, so a listener on rateProperty reads
        // the matching rateString.
        rateProperty().set(rate);
    }

    /**
     * @return The win rate
     */
    public FloatProperty rateProperty() {
        if (mRate == null) {
            mRate = new SimpleFloatProperty(this, RATE);
        }
        return mRate;
    }

    /**
     * @param rate The win rate string
     */
    @Override
    public void setRate(String rate) {
        // "N/A" or any unparseable text stores NaN, which shows again as "N/A".
        if ("N/A".equals(rate)) {
            setRate(Float.NaN);
        } else {
            try {
                setRate(Float.parseFloat(rate));
            } catch (NumberFormatException e) {
                setRate(Float.NaN);
            }
        }
    }

    /**
     * @return the win rate string
     */
    public final String getRateString() {
        return rateStringProperty().get();
    }

    /**
     * Sets the win rate string.
     *
     * @param rate The win rate string
     */
    private void setRateString(String rate) {
        rateStringProperty().set(rate);
    }

    public StringProperty rateStringProperty() {
        if (mRateString == null) {
            mRateString = new SimpleStringProperty(this, RATE_STRING);
        }
        return mRateString;
    }

    /**
     * @return the score
     */
    @Override
    public float getScore() {
        return scoreProperty().get();
    }

    /**
     * Sets the score.
     *
     * @param score The score as a float
     */
    @Override
    public void setScore(float score) {
        if (Float.isNaN(score)) {
            scoreStringProperty().set("N/A");
        } else {
            // The sign is always shown, e.g. 3.27 becomes "+3.3" and -0.46 becomes "-0.5".
            scoreStringProperty().set(String.format(Locale.getDefault(), "%+.1f", score));
        }
        // As with the rate, the text is set before the numeric value so listeners see both in
        // agreement.
        scoreProperty().set(score);
    }

    /**
     * Sets the score.
     *
     * @param score The score as a string
     */
    @Override
    public void setScore(String score) {
        // "N/A" or unparseable text becomes NaN.
        if ("N/A".equals(score)) {
            setScore(Float.NaN);
        } else {
            try {
                setScore(Float.parseFloat(score));
            } catch (NumberFormatException e) {
                setScore(Float.NaN);
            }
        }
    }

    /**
     * @return the score property
     */
    public FloatProperty scoreProperty() {
        if (mScore == null) {
            mScore = new SimpleFloatProperty(this, SCORE);
        }
        return mScore;
    }

    /**
     * @return the score string property
     */
    public StringProperty scoreStringProperty() {
        if (mScoreString == null) {
            mScoreString = new SimpleStringProperty(this, SCORE_STRING);
        }
        return mScoreString;
    }

    /**
     * @return the score string
     */
    public String getScoreString() {
        return scoreStringProperty().get();
    }

    /**
     * @return the standard deviation of score
     */
    @Override
    public float getScoreStDev() {
        return scoreStDevProperty().get();
    }

    /**
     * Sets the standard deviation of score.
     *
     * @param score The standard deviation of score
     */
    @Override
    public void setScoreStDev(float score) {
        if (Float.isNaN(score)) {
            scoreStDevStringProperty().set("N/A");
        } else {
            // Unlike the score, no sign is forced, e.g. 4.06 becomes "4.1".
            scoreStDevStringProperty().set(String.format(Locale.getDefault(), "%.1f", score));
        }
        scoreStDevProperty().set(score);
    }

    /**
     * Sets the standard deviation of score.
     *
     * @param score The standard deviation of score as a string
     */
    @Override
    public void setScoreStDev(String score) {
        // "N/A" or unparseable text becomes NaN.
        if ("N/A".equals(score)) {
            setScoreStDev(Float.NaN);
        } else {
            try {
                setScoreStDev(Float.parseFloat(score));
            } catch (NumberFormatException e) {
                setScoreStDev(Float.NaN);
            }
        }
    }

    /**
     * @return the score standard deviation property
     */
    public FloatProperty scoreStDevProperty() {
        if (mScoreStDev == null) {
            mScoreStDev = new SimpleFloatProperty(this, SCORE_ST_DEV);
        }
        return mScoreStDev;
    }

    /**
     * @return the score standard deviation string property
     */
    public StringProperty scoreStDevStringProperty() {
        if (mScoreStDevString == null) {
            mScoreStDevString = new SimpleStringProperty(this, SCORE_ST_DEV_STRING);
        }
        return mScoreStDevString;
    }

    /**
     * @return the score standard deviation string
     */
    public String getScoreStDevString() {
        return scoreStDevStringProperty().get();
    }

    /**
     * Sets the sequence as a string.
     *
     * @param value the sequence as a string.
     */
    private void setSequenceString(String value) {
        sequenceStringProperty().set(value);
    }

    /**
     * Gets the sequence as a string.
     *
     * @return the sequence as a string.
     */
    public String getSequenceString() {
        return sequenceStringProperty().get();
    }

    /**
     * @return the sequence string property.
     */
    public StringProperty sequenceStringProperty() {
        if (mSequenceString == null) {
            mSequenceString = new SimpleStringProperty(this, SEQUENCE_STRING);
        }
        return mSequenceString;
    }

    /**
     * Sets the sequence from a string array.
     *
     * @param seq the string array.
     */
    @Override
    public void setSequence(String[] seq) {
        super.setSequence(seq);
        // The display string joins the moves with single spaces, e.g. {"Q16", "D4"} gives "Q16
        // D4".
        String sequence = String.join(" ", getSequence());
        setSequenceString(sequence);
    }
}
