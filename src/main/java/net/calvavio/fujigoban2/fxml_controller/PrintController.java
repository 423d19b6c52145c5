/*
 * Builds a print preview of the current board and game record, then writes it to a temporary PNG
 * and opens that file with the desktop's default application. Board updates arrive through a model
 * listener that stores the latest event and rebuilds a list of labels shown beside the board.
 * Width changes on the left pane rescale the fonts, the padding and those labels. print() enlarges
 * the pane to a fixed page size and starts SnapShotService. The service's task creates the
 * temporary file and pauses. When it succeeds, the service takes the snapshot, restores the old
 * size and opens the file. Every file created this way is recorded so onStop() can delete them.
 */
package net.calvavio.fujigoban2.fxml_controller;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

import net.calvavio.board.GobanModelEvent;
import net.calvavio.board.GobanModelEventListener;
import net.calvavio.fujigoban2.AbstractGobanController;
import net.calvavio.fujigoban2.Goban;
import net.calvavio.fujigoban2.TaskExecutor;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.print.PrintGobanController;
import net.calvavio.fujigoban2.components.CoordinatesGobanPane;
import net.calvavio.movenumber.MoveNumber;
import net.calvavio.movenumber.MoveNumberStrategy;
import net.calvavio.sgf.Sgf;
import net.calvavio.sgf.property.Property;
import net.calvavio.sgf.property.value.Color;

public class PrintController extends AbstractOutputImageController implements Initializable {
    private Path mOutputFilePath;
    /**
     * Holds every temporary file made during this session; the background task adds to it, and
     * onStop() on the JavaFX thread reads and clears it, hence a copy-on-write list.
     */
    private final List<Path> mOutputFilePaths = new CopyOnWriteArrayList<>();
    @FXML
    private Pane mOverlapped;
    @FXML
    private Label mDate;
    @FXML
    private Label mGameName;
    @FXML
    private Label mPlace;
    @FXML
    private Label mBlackTeam;
    @FXML
    private Label mWhiteTeam;

    private Font mFont = Font.font(getFontFamily(), FontWeight.NORMAL, 13.0);

    private Font mOverlappedMoveNumberFont = Font.font(getFontFamily(), FontWeight.findByWeight(400), 10.5);
    /**
     * The latest board event, kept so that a width change can rebuild the replacement labels in
     * the new font without waiting for the next move.
     */
    private GobanModelEvent mGobanModelEvent;

    @Override
	public void initialize(URL location, ResourceBundle resources) {
    	super.initialize(location, resources);

        // Widths under 100 are ignored, which avoids tiny fonts while the pane is first laid out.
        // The font size is the larger of width/60 and 12: a 1654-wide page gives about 27.6, while
        // a 600-wide pane gives 10, which is raised to 12.
        mLeftPane.widthProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.doubleValue() < 100) {
                return;
            }
            updatePadding();
            double size = Math.max(newValue.doubleValue() / 60, 12);
            mFont = Font.font(getFontFamily(), FontWeight.NORMAL,  size);
            mInfoPane.getChildrenUnmodifiable().filtered(n -> n instanceof Label).forEach(n -> {
                ((Label) n).setFont(mFont);
            });
            mInfoPane.setStyle(new StringBuilder("-fx-font-size: ").append(size).append("pt; -fx-padding: ").append(size).append(";").toString());
            mOverlapped.setStyle(new StringBuilder("-fx-font-size: ").append(size).append("pt; -fx-padding: ").append(size).append(";").toString());
            mOverlappedMoveNumberFont = Font.font(getFontFamily(), FontWeight.findByWeight(400), size);
            // Before the first board event there are no move numbers to redraw.
            if (mGobanModelEvent != null) {
                updateOverlappedMoveNumbers(mGobanModelEvent.getMoveNumbers());
            }
        });
        mLeftPane.heightProperty().addListener((observable, oldValue, newValue) -> {
            updatePadding();
        });
    }

    /**
     * Padding is 7.5% of each dimension, e.g. a 1654 x 2339 page gets about 124 left and right and
     * about 175 top and bottom. It is skipped while either side is under 100.
     */
    private void updatePadding() {
        if (mLeftPane.getHeight() < 100 || mLeftPane.getWidth() < 100) {
            return;
        }
        double h = mLeftPane.getWidth() * 0.075;
        double v = mLeftPane.getHeight() * 0.075;
        mLeftPane.setPadding(new Insets(v, h, v, h));
    }

    @FXML
    private void print() {
        // The service is built before the size changes, so it captures the pane's current
        // on-screen width and height for restoring later.
        PrintController.SnapShotService service = new PrintController.SnapShotService();
        // 1654 x 2339: A4
        mLeftPane.setPrefWidth(1654);
        mLeftPane.setPrefHeight(2339);
        // NEGATIVE_INFINITY is JavaFX's USE_PREF_SIZE marker, so the maximum follows the new
        // preferred page size instead of letting the pane stretch or shrink.
        mLeftPane.setMaxWidth(Double.NEGATIVE_INFINITY);
        mLeftPane.setMaxHeight(Double.NEGATIVE_INFINITY);
        service.start();

    }

    @Override
    public void onStop() {
        super.onStop();
        // The files from every print are deleted.
        for (Path path : mOutputFilePaths) {
            try {
                Files.delete(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mOutputFilePaths.clear();
    }

    @Override
	public void setGobanController(AbstractGobanController ctrl) {
    	super.setGobanController(ctrl);
        // Puts a board with coordinates in the centre and subscribes to board changes. Every later
        // event updates the replacement labels and the board state.
        mLeftPane.setCenter(new CoordinatesGobanPane(ctrl));
        ctrl.addModelListener(new MyGobanModelEventChangeListener());
        onCoordinatesStyleChanged();
    }

    @Override
    protected void updatePlayerInfo(Sgf sgf) {
    	// Each line reads as colour label, player name, then the formatted rank.
    	mPlayerBlack.setText(Resources.getString("black") + ": " + sgf.getPropertyValue("PB") + " " + getFormattedRank(sgf.getPropertyValue("BR")));
    	mPlayerWhite.setText(Resources.getString("white") + ": " + sgf.getPropertyValue("PW") + " " + getFormattedRank(sgf.getPropertyValue("WR")));
    }


    @Override
    protected void updateExtraGameInfo(Sgf sgf) {
        // These keys are shown elsewhere on the page (players, ranks, teams, komi, handicap,
        // result, date, place, game name). Every other property becomes a generic label.
        List<String> parsed = Arrays.asList("PB", "BR", "BT", "PW", "WR", "WT",
                "KM", "HA", "RE", "DT", "PC", "GN");
        mGameName.setText(sgf.getPropertyValue("GN"));
        mPlace.setText(sgf.getPropertyValue("PC"));
        mDate.setText(sgf.getPropertyValue("DT"));
        mBlackTeam.setText(sgf.getPropertyValue("BT"));
        mWhiteTeam.setText(sgf.getPropertyValue("WT"));
        // Extra labels start at grid row 3 and fill four columns before moving to the next row.
        // For example, the fifth extra property lands at column 0, row 4.
        int row = 3;
        int column = 0;

        for (Map.Entry<String, Property<?>> e : sgf.getProperties().entrySet()) {
        	String key = e.getKey();
            if (!parsed.contains(key)) {
                Label label = new Label(e.getKey() + ": " + e.getValue().getValueString());
                label.getStyleClass().add("print-extra-game-info");
                label.setFont(mFont);
                mInfoPane.add(label, column, row);
                if (++column >= 4) {
                    column = 0;
                    ++row;
                }
            }
        }
    }

    protected String getFontFamily() {
        return "SansSerif";
    }

    /**
     * Rebuilt from scratch on every call. The cast requires the board controller to be a
     * PrintGobanController, so its move-number strategy can turn the move list into a map of
     * replacements.
     */
    private void updateOverlappedMoveNumbers(List<MoveNumber> moveNumbers) {
        mOverlapped.getChildren().clear();
        MoveNumberStrategy strategy = ((PrintGobanController) getGobanController()).getMoveNumberStrategy();
        strategy.setMoveNumbers(moveNumbers);
        Map<MoveNumber, MoveNumber> map = strategy.getReplacements();
        map.entrySet().forEach(e -> {
            if (e != null) {
                Label label = createLabel(e);
                mOverlapped.getChildren().add(label);
            }
        });

    }

    /**
     * The key's number and colour are drawn as a small stone, and the value's number becomes the
     * label text beside it.
     */
    private Label createLabel(Map.Entry<MoveNumber, MoveNumber> e) {
        Node graphic = createNumberGraphic(e.getKey().getNumber(), e.getKey().getColor());
        String str = String.valueOf(e.getValue().getNumber());
        Label label = new Label(str, graphic);
        label.getStyleClass().add("print-duplicated-stone-label");
        label.setFont(mOverlappedMoveNumberFont);
        return label;
    }

    /**
     * The stone is 1/25 of the pane width (about 66 for a 1654 page), inset by 2 on each side. A
     * black stone is filled with white text. Any other colour gets an outline with black text.
     */
    private Node createNumberGraphic(int number, Color playerColor) {
        boolean blackTurn = playerColor == Color.BLACK;
        double w  = mLeftPane.getWidth() / 25;
        Canvas canvas = new Canvas(w, w);
        GraphicsContext gc = canvas.getGraphicsContext2D();
        if (blackTurn) {
            gc.setFill(javafx.scene.paint.Color.BLACK);
            gc.fillOval(2.0, 2.0, w - 4.0, w - 4.0);
        } else {
            gc.setStroke(javafx.scene.paint.Color.BLACK);
            gc.strokeOval(2.0, 2.0, w - 4.0, w - 4.0);
        }

        String str = String.valueOf(number);
        // Numbers of three or more digits use a smaller font so they fit inside the circle. With w
        // = 66, "45" gets about 36 and "123" about 30.
        double fontSize = (str.length() < 3) ? w * 0.55 : w * 0.45;
        Font font = Font.font(getFontFamily(), FontWeight.NORMAL, fontSize);
        Text text = new Text(str);
        text.setFont(font);
        gc.setFont(font);
        Paint color = blackTurn ? javafx.scene.paint.Color.WHITE : javafx.scene.paint.Color.BLACK;
        gc.setFill(color);
        double x = w / 2.0;
        double y = w / 2.0 + 0.5;
        // The Text node only measures the string's width so it can be centred horizontally.
        // VPos.CENTER together with the half-pixel offset centres it vertically.
        double textWidth = text.getLayoutBounds().getWidth();
        gc.setTextBaseline(VPos.CENTER);
        gc.fillText(str, x - textWidth / 2.0, y);
        return canvas;
    }

    // ------------------------------------------------------------- private //
    private class SnapShotService extends Service<Void> {
        private final double mOldWidth;
        private final double mOldHeight;
        private File mFile;

        public SnapShotService() {
            mOldWidth = mLeftPane.getWidth();
            mOldHeight = mLeftPane.getHeight();

        }

        @Override
        protected Task<Void> createTask() {
            return new Task<Void>() {
                @Override
                protected Void call() throws Exception {
                    // The file and its path are created on the background thread and recorded for
                    // deletion in onStop(). The half-second pause gives the enlarged pane time to
                    // lay out before succeeded() takes the snapshot on the JavaFX thread.
                    mFile = File.createTempFile("print", ".png");
                    mOutputFilePath = mFile.toPath();
                    mOutputFilePaths.add(mOutputFilePath);
                    Thread.sleep(500);
                    return null;
                }
            };
        }

        @Override
        protected void succeeded() {
            super.succeeded();
            // The snapshot is taken while the pane still has the page size. Only afterwards is it
            // returned to the width and height captured in the constructor.
            snapshot(mLeftPane, mFile);
            mLeftPane.setPrefWidth(mOldWidth);
            mLeftPane.setPrefHeight(mOldHeight);
            mLeftPane.setMaxWidth(Double.NEGATIVE_INFINITY);
            mLeftPane.setMaxHeight(Double.NEGATIVE_INFINITY);

            if (Desktop.isDesktopSupported()) {
                // Opening the file runs through TaskExecutor so the JavaFX thread is not held up.
                // Without desktop support, the user is shown the file path instead.
                TaskExecutor.execute(() -> {
                    try {
                        Desktop.getDesktop().open(mOutputFilePath.toFile());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                });
            } else {
                Goban.showWarning(Resources.getString("dialog.print.error.desktopNotSupported") + mOutputFilePath.toString());
            }
        }

        @Override
        protected void failed() {
            super.failed();
            if (getException() != null) {
                Goban.showWarning(getException());
            }
        }
    }

    private class MyGobanModelEventChangeListener implements GobanModelEventListener {
        @Override
        public void onGobanModelEventChanged(GobanModelEvent gme) {
            mGobanModelEvent = gme;
            updateOverlappedMoveNumbers(gme.getMoveNumbers());
            setGobanState(gme.getGobanState());
        }
    }
}
