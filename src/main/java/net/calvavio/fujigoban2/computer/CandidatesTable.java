/*
 * Shows engine candidates as table rows and, whenever a row is selected, turns that candidate's
 * move sequence into alternating black and white move properties for the listener; null is sent to
 * the listener when the display should be cleared. init must run first, because it builds the
 * columns and registers the selection, click and max-show-moves listeners that drive everything
 * else. The fields selected and userSelected link the selection listener, the click handler and
 * restoreSelection. After a reload, restoreSelection uses them to pick the row with the same next
 * move again. boardSize is used to turn GTP row numbers into top-down y values.
 */
package net.calvavio.fujigoban2.computer;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.transformation.FilteredList;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;

import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.ViewSettings;
import net.calvavio.fujigoban2.gtp.log.CandidateFX;
import net.calvavio.fujigoban2.gtp.log.CandidateListFX;
import net.calvavio.sgf.Point;
import net.calvavio.sgf.property.AbstractPropertyMove;
import net.calvavio.sgf.property.PropertyB;
import net.calvavio.sgf.property.PropertyW;
import net.calvavio.sgf.property.value.IllegalPropValueException;

/**
 * Shows engine candidates in a table and sends the moves of the selected candidate to the listener.
 */
public class CandidatesTable extends TableView<CandidateFX> {

    /**
     * Anchored match of one letter A to T followed by one or two digits, so input such as "pass"
     * or "A123" fails and parseVertex returns null.
     */
    private static final Pattern vertexPattern = Pattern.compile("^([A-T])([0-9]{1,2})$");

    /**
     * Board size that parseVertex uses to flip GTP rows into y values; it starts at 19 and is
     * exposed for binding through boardSizeProperty.
     */
    private final IntegerProperty boardSize = new SimpleIntegerProperty(19);
    private CandidatesListener listener;

    /**
     * Last candidate the selection model reported; restoreSelection searches the reloaded rows for
     * one with the same next move.
     */
    private CandidateFX selected;
    /**
     * Set true when the user clicks on the table.
     */
    private boolean userSelected;

    /**
     * Sets up columns, selection handling and listeners.
     */
    public final void init() {
        buildColumns(false);
        this.setColumnResizePolicy(TableView.UNCONSTRAINED_RESIZE_POLICY);
        this.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        // Every non-null selection, whether it comes from a click or from restoreSelection, is
        // remembered and its moves are sent; a null selection, for example after the items are
        // cleared, sends nothing.
        this.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                selected = newValue;
                sendMoves(newValue);
            }
        });
        // When the max-show-moves setting changes, the selected row's moves are sent again,
        // falling back to row 0 if the index is out of range; a value of zero or less, or an empty
        // table, clears the listener's display instead.
        ChangeListener<Number> maxShowMovesListener = (observable, oldValue, newValue) -> {
            int maxShow = newValue.intValue();
            if (maxShow > 0 && !getItems().isEmpty()) {
                int index = getSelectionModel().getSelectedIndex();
                if (index < 0 || getItems().size() <= index) {
                    index = 0;
                }
                this.sendMoves(getItems().get(index));
            } else {
                notifySelectionCleared();
            }
        };
        // Any click sets userSelected, which makes restoreSelection prefer the remembered
        // candidate over the top row.
        setOnMouseClicked(event -> markUserSelected());
        ViewSettings.getInstance().maxShowMovesProperty().addListener(maxShowMovesListener);
    }

    /**
     * Rebuilds every column from scratch. In reviewMode, score and standard deviation columns are
     * added between rate and sequence. Each column reads a CandidateFX property by name through
     * PropertyValueFactory.
     */
    public final void buildColumns(boolean reviewMode) {
        this.getColumns().clear();
        TableColumn<CandidateFX, String> mNameColumn = new TableColumn<>(Resources.getString("tab.chart.name"));
        mNameColumn.setCellValueFactory(new PropertyValueFactory<>("name"));
        this.getColumns().add(mNameColumn);

        TableColumn<CandidateFX, String> nextMove = new TableColumn<>(Resources.getString("tab.chart.nextMove"));
        nextMove.setCellValueFactory(new PropertyValueFactory<>("nextMove"));
        this.getColumns().add(nextMove);

        TableColumn<CandidateFX, Integer> visits = new TableColumn<>(Resources.getString("tab.chart.visits"));
        visits.setCellValueFactory(new PropertyValueFactory<>("visits"));
        this.getColumns().add(visits);

        TableColumn<CandidateFX, String> rate = new TableColumn<>(Resources.getString("tab.chart.rate"));
        rate.setCellValueFactory(new PropertyValueFactory<>("rateString"));
        this.getColumns().add(rate);

        if (reviewMode) {
            TableColumn<CandidateFX, String> score = new TableColumn<>(Resources.getString("tab.chart.score"));
            score.setCellValueFactory(new PropertyValueFactory<>("scoreString"));
            this.getColumns().add(score);

            TableColumn<CandidateFX, String> stdev = new TableColumn<>(Resources.getString("tab.chart.stdev"));
            stdev.setCellValueFactory(new PropertyValueFactory<>("scoreStDevString"));
            this.getColumns().add(stdev);
        }

        TableColumn<CandidateFX, String> seq = new TableColumn<>(Resources.getString("tab.chart.sequence"));
        seq.setCellValueFactory(new PropertyValueFactory<>("sequenceString"));
        this.getColumns().add(seq);

        // Widens the sequence column by a delta of 200 through the installed resize policy.
        resizeColumn(seq, 200);
    }

    /**
     * Uses the candidate's sequence, or only its next move when the sequence is empty, and
     * alternates colours starting with the candidate's side. Vertices that parseVertex rejects are
     * skipped without flipping the colour. Example: a black candidate with D4, Q16, pass, C3 gives
     * B D4, W Q16, B C3.
     */
    private void sendMoves(CandidateFX cand) {
        if (listener == null) {return;}
        List<String> seq;
        if (cand.getSequence().isEmpty()) {
            seq = new ArrayList<>();
            String nextMove = cand.getNextMove();
            seq.add(nextMove);
        } else {
            seq = cand.getSequence();
        }
        if (seq.isEmpty()) {return;}
        List<AbstractPropertyMove> moves = new ArrayList<>();
        try {
            boolean black = cand.isBlack();
            for (String vertex : seq) {
                Point p;
                if ((p = parseVertex(vertex)) != null) {
                    if (black) {
                        moves.add(new PropertyB(p.x, p.y));
                    } else {
                        moves.add(new PropertyW(p.x, p.y));
                    }
                    black = !black;
                }
            }
        } catch (IllegalPropValueException e) {
            e.printStackTrace();
        }
        // The list can be empty if no vertex parsed.
        listener.onCandidatesChanged(moves);
    }

    /**
     * Parse GTP vertex to Point.
     * <p>
     * X-axis has 'I' exception, Y-axis is like, 19 -> 1, 13 -> 7.
     *
     * @param src gtp vertex
     * @return Point
     */
    private Point parseVertex(String src) {
        // A19
        Matcher m = vertexPattern.matcher(src);
        try {
            if (m.find()) {
                char cx = src.charAt(0);
                String sy = m.group(2);
                // Column letters skip 'I': A gives 1 and H gives 8, then J gives 9 and T gives 19.
                int x = cx < 'I' ? cx - 'A' + 1 : cx - 'A';
                assert boardSize.get() > 0;
                // Example with boardSize 19: "D4" gives x 4 and y 16, and "Q16" gives x 16 and y
                // 4.
                int y = boardSize.get() - Integer.parseInt(sy) + 1;
                assert y > 0;
                return Point.of(x, y);
            } else {
                return null;
            }
        } catch (NumberFormatException e) {
            // A rejected number is logged and the vertex is treated as unparseable.
            Logger.getLogger(CandidatesTable.class.getName()).warning(e.getMessage());
            return null;
        }
    }

    /**
     * Adds the candidates with more than one visit and restores the selection.
     *
     * @param log GTP log list
     */
    public final void loadLog(CandidateListFX log) {
        // Candidates with one visit or fewer are dropped. Rows already in the table are kept, so
        // loading without clearCandidates first appends to them.
        for (CandidateFX c : log.getCandidates()) {
            if (c.getVisits() > 1) {
                getItems().add(c);
            }
        }
        // Picks a row; if the selected item changes, the selection listener sends its moves.
        restoreSelection();
    }

    /**
     * Clears the list and notifies the listener.
     *
     * @param clearUserSelection true also forgets that the user clicked on the table.
     */
    public final void clearCandidates(boolean clearUserSelection) {
        getItems().clear();
        if (clearUserSelection) {
            userSelected = false;
        }
        // Passing null tells the listener to erase the shown moves. selected is kept, so a later
        // restoreSelection can find the same move again.
        notifySelectionCleared();
    }

    private void notifySelectionCleared() {
        if (listener != null) {
            listener.onCandidatesChanged(null);
        }
    }

    public final void setListener(CandidatesListener listener) {
        this.listener = listener;
    }

    /**
     * Forgetting selected makes restoreSelection pick the top row even after a click.
     */
    public final synchronized void resetSelection() {
        selected = null;
        restoreSelection();
    }

    public final synchronized void restoreSelection() {
        if (getItems().isEmpty()) {return;}
        if (selected != null && userSelected) {
            String stx = selected.getNextMove();
            // Rows are matched only by equal next-move strings, so the same point in a new log
            // counts as the same choice even if its visits or rate changed. Example: the user
            // clicked the Q16 row; after a reload, the first Q16 row is selected, and if Q16 is
            // absent, row 0 is.
            FilteredList<CandidateFX> cand1 = getItems().filtered(i -> {
                if (i.getNextMove() != null && selected != null && i.getNextMove().equals(selected.getNextMove())) {
                    return true;
                }
                return false;
            });
            if (cand1.isEmpty()) {
                getSelectionModel().select(getItems().get(0));
            } else {
                getSelectionModel().select(cand1.get(0));
            }
        } else {
            getSelectionModel().select(getItems().get(0));
        }
    }

    private void markUserSelected() {
        userSelected = true;
    }

    /**
     * The value should match the board's size, because parseVertex computes y from it.
     */
    public final IntegerProperty boardSizeProperty() {
        return this.boardSize;
    }
}
