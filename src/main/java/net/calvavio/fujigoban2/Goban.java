/*
 * Computes the pixel layout of a square Go board inside a canvas and converts between 1-based
 * board coordinates and pixel positions. It also offers static helpers that show alert and error
 * dialogs on the JavaFX application thread. `layout` derives the margins and board-area size from
 * the canvas. Every cell, pixel and bounds method then divides that area by `boardSize`, so
 * `layout` must run before them and again after the canvas or board size changes. Until it runs,
 * all layout fields are zero and every derived pixel value is zero or NaN.
 */
package net.calvavio.fujigoban2;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;
import java.util.logging.Level;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.stage.Modality;

import net.calvavio.sgf.Point;
import net.calvavio.sgf.property.value.Rectangle;

/**
 * A class that represents a Goban.
 * The goban defined here consists of an outer margin and, inside it,
 * the {@code boardArea} that is split into cells by the board size.
 * It also provides helpers for showing alert dialogs.
 */
public class Goban {
    /** The height/width ratio. */
    public static final double GOBAN_RATIO = 1.03;

    /** Margin ratio between the pixel size of board and the margin. */
    private static final double MARGIN_RATIO = 0.01;

    /**
     * Private no-argument constructor; instances are made through the board-size constructor.
     */
    private Goban() {
    }

    /**
     * Does nothing for a null or empty message. Otherwise it queues the alert with
     * `Platform.runLater`, so callers on any thread can use it. A message of up to 40 characters
     * goes into the header; a longer one goes into the content area, where it has room to wrap.
     */
    private static void showAlert(final AlertType alertType, final String message) {
        if (message == null || message.isEmpty()) { return; }
        Platform.runLater(() -> {
            final Alert alert = new Alert(alertType, "", ButtonType.OK);
            if (message.length() <= 40) {
                alert.setHeaderText(message);
            } else {
                alert.setContentText(message);
            }
            alert.setResizable(true);
            alert.getDialogPane().setMinSize(200, 200);
            alert.showAndWait();
        });
    }

    public static void showError(final String message) {
        showAlert(AlertType.ERROR, message);
    }

    /**
     * `setContentText` runs after `setException`, so the caller's message replaces the throwable's
     * message in the body. The stack trace stays in the expandable area.
     */
    public static void showError(final String message, final Throwable t) {
        newBuilder()
                .setTitle(Resources.getString("error"))
                .setException(t)
                .setContentText(message)
                .show();
    }

    /**
     * Here the body text is whatever `t.getMessage()` returns, because `setException` sets it and
     * nothing overrides it.
     */
    public static void showError(final Throwable t) {
        newBuilder()
                .setTitle(Resources.getString("error"))
                .setException(t)
                .show();
    }

    public static void showWarning(final String message) {
        showAlert(AlertType.WARNING, message);
    }

    public static void showWarning(final String message,
                                   final Throwable t) {
        newBuilder()
                .setTitle(Resources.getString("warning"))
                .setException(t)
                .setContentText(message)
                .show();
    }

    public static void showWarning(final Throwable t) {
        newBuilder()
                .setTitle(Resources.getString("warning"))
                .setException(t)
                .show();
    }

    public static void showInfo(final String message) {
        showAlert(AlertType.INFORMATION, message);
    }

    /**
     * Collects dialog texts through chained setters, each returning this builder, and displays
     * them with `show`. All four texts start as empty strings, so unset parts produce blank labels
     * rather than nulls.
     */
    public static final class DialogBuilder {
        private String title, contentText, expandableLabel, expandableContent;

        public DialogBuilder() {
            this.title = "";
            this.contentText = "";
            this.expandableLabel = "";
            this.expandableContent = "";
        }

        public final DialogBuilder setContentText(final String contentText) {
            this.contentText = contentText;
            return this;
        }

        private DialogBuilder setExpandableLabel(final String tag) {
            this.expandableLabel = tag;
            return this;
        }

        private DialogBuilder setExpandableContent(final String content) {
            this.expandableContent = content;
            return this;
        }

        public final DialogBuilder setTitle(final String title) {
            this.title = title;
            return this;
        }

        /**
         * A null throwable leaves the builder unchanged. Otherwise it sets the content to the
         * throwable's message and renders the full stack trace into a string for the expandable
         * area. Closing the PrintWriter flushes it before the StringWriter is read.
         */
        public final DialogBuilder setException(final Throwable t) {
            if (t != null) {
                setContentText(t.getMessage());
                setExpandableLabel("Exception stacktrace:");
                final StringWriter sw = new StringWriter();
                final PrintWriter pw = new PrintWriter(sw);
                t.printStackTrace(pw);
                pw.close();
                setExpandableContent(sw.toString());
            }
            return this;
        }

        /**
         * The lambda reads the builder's fields when it runs on the FX thread, not when `show` is
         * called. Setter calls made in between are therefore still seen.
         */
        public final void show() {
            Platform.runLater(() -> createDialog(title, contentText, expandableLabel, expandableContent).showAndWait());
        }

        /**
         * Builds a resizable, application-modal dialog with one OK button. The label and a
         * read-only, wrapping text area sit in a grid that is set as the pane's expandable
         * content. This happens even when the label and text are empty.
         */
        private static Dialog<ButtonType> createDialog(final String title,
                                                       final String contentText,
                                                       final String expandableLabel,
                                                       final String expandableContent) {
            // Create the custom dialog.
            final Dialog<ButtonType> dialog = new Dialog<>();
            dialog.setTitle(title);

            // Set the button types.
            final DialogPane dialogPane = dialog.getDialogPane();
            dialogPane.setContentText(contentText);
            dialogPane.getButtonTypes().addAll(ButtonType.OK);
            dialog.initModality(Modality.APPLICATION_MODAL);

            // Create expandable Exception.
            final Label label = new Label(expandableLabel);

            final TextArea textArea = new TextArea(expandableContent);
            textArea.setEditable(false);
            textArea.setWrapText(true);

            // Together with the grow priorities below, these let the text area fill the expanded
            // region when the dialog is resized.
            textArea.setMaxWidth(Double.MAX_VALUE);
            textArea.setMaxHeight(Double.MAX_VALUE);
            GridPane.setVgrow(textArea, Priority.ALWAYS);
            GridPane.setHgrow(textArea, Priority.ALWAYS);

            final GridPane root = new GridPane();
            root.setVisible(false);
            root.setMaxWidth(Double.MAX_VALUE);
            root.add(label, 0, 0);
            root.add(textArea, 0, 1);

            // Set expandable Exception into the dialog pane.
            dialogPane.setExpandableContent(root);

            dialog.setResizable(true);
            dialog.getDialogPane().setMinSize(100, 100);

            return dialog;
        }
    }

    /**
     * Maps alert types to logging levels: CONFIRMATION maps to FINE, ERROR to SEVERE, INFORMATION
     * to INFO, WARNING to WARNING, and NONE or any other type to OFF. Null maps to null.
     */
    private static Level toLevel(final AlertType alertType) {
        if (alertType == null) {
            return null;
        }
        switch (alertType) {
            case CONFIRMATION:
                return Level.FINE;
            case ERROR:
                return Level.SEVERE;
            case INFORMATION:
                return Level.INFO;
            case NONE:
                return Level.OFF;
            case WARNING:
                return Level.WARNING;
            default:
                return Level.OFF;
        }
    }

    /**
     * Only SEVERE, WARNING and INFO map to a specific alert type, and they are matched by
     * identity. Every other level becomes NONE. The two mappings are therefore not inverses:
     * CONFIRMATION gives FINE, which comes back as NONE.
     */
    private static Alert.AlertType toAlertType(final Level level) {
        if (level == null) {
            return null;
        }
        if (level == Level.SEVERE) {
            return AlertType.ERROR;
        }
        if (level == Level.WARNING) {
            return AlertType.WARNING;
        }
        if (level == Level.INFO) {
            return AlertType.INFORMATION;
        }
        return AlertType.NONE;
    }

    private static DialogBuilder newBuilder() {
        return new DialogBuilder();
    }

    /** La taille du goban. */
    private int boardSize;

    /** The width of a margin. */
    private double marginX;

    /** The height of a margin. */
    private double marginY;

    /** Total pixel width of the board. */
    private double boardAreaWidth;

    /** Total pixel height of the board. */
    private double boardAreaHeight;

    /**
     * One rectangle shared by every call to `getBounds`, which overwrites it each time.
     */
    private Rectangle bounds = new Rectangle();

    /**
     * All layout fields stay at zero until `layout` is called.
     */
    public Goban(final int boardSize) {
        this.boardSize = boardSize;
    }

    /**
     * Reset layout information for new canvas area.
     * @param canvasWidth - canvas width in pixels.
     * @param canvasHeight - canvas height in pixels.
     */
    public void layout(double canvasWidth, double canvasHeight) {
        // The board is 1.03 times taller than wide and is made as large as fits. For a canvas of
        // 800×1000: maxHeight is 824, height is min(824, 1000) = 824 and width is 800. The margins
        // are then 8 and 8.24, leaving a board area of 784×807.52. For an 800×600 canvas the
        // height limits instead, giving a width of about 582.5.
        final double maxHeight = canvasWidth * GOBAN_RATIO;
        final double height = Math.min(maxHeight, canvasHeight);
        final double width = height / GOBAN_RATIO;
        marginX = width * MARGIN_RATIO;
        marginY = marginX * GOBAN_RATIO;
        boardAreaWidth = width - marginX * 2; // Left.x + Right.x
        boardAreaHeight = height - marginY * 2; // Top.y + Bottom.y
    }

    /**
     * For the 800-wide example with a board size of 19, this is 784 / 19 ≈ 41.26. A board size of
     * zero yields Infinity or NaN.
     */
    public double getCellWidth() {
        return boardAreaWidth / boardSize;
    }

    public double getCellHeight() {
        return boardAreaHeight / boardSize;
    }

    public double getMarginX() {
        return marginX;
    }

    public double getMarginY() {
        return marginY;
    }

    public int getBoardSize() {
        return boardSize;
    }

    public void setBoardSize(int boardSize) {
        this.boardSize = boardSize;
    }

    public boolean isOnBoard(final Point p) {
        if (p == null) return false;
        return isOnBoard(p.x, p.y);
    }

    /**
     * Coordinates are 1-based. Only 1 through `boardSize` inclusive on both axes count as on the
     * board.
     */
    public boolean isOnBoard(final int x, final int y) {
        return !(x <= 0 || x > boardSize || y <= 0 || y > boardSize);
    }

    /**
     * Returns the shared field, not a new rectangle. A caller that keeps the result sees it change
     * on the next call.
     */
    public Rectangle getBounds() {
        bounds.x = 0;
        bounds.y = 0;
        bounds.width = getPixelWidth();
        bounds.height = getPixelHeight();
        return bounds;
    }

    /**
     * cellWidth × boardSize equals `boardAreaWidth`, so this is the whole width computed in
     * `layout`, rounded. In the 800-wide example it is 800.
     */
    public int getPixelWidth() {
        final double cellWidth = getCellWidth();
        return (int) Math.round(cellWidth * getBoardSize() + getMarginX() * 2);
    }

    public int getPixelHeight() {
        final double cellHeight = getCellHeight();
        return (int) Math.round(cellHeight * getBoardSize() + getMarginY() * 2);
    }

    /**
     * Returns the pixel centre of a column. With marginX 8 and cellWidth 41.26, column 1 gives 8 +
     * 20.63 = 28.63, which rounds to 29.
     */
    public int columnToX(final int column) {
        return (int) Math.round(getMarginX() + getCellWidth() * (column - 0.5));
    }

    public int rowToY(final int row) {
        return (int) Math.round(getMarginY() + getCellHeight() * (row - 0.5));
    }

    public Point toPixelPoint(final int column, final int row) {
        return Point.of(columnToX(column), rowToY(row));
    }

    /**
     * Unlike `isOnBoard`, there is no null check, so the point must be non-null.
     */
    public Rectangle getCellBounds(final Point p) {
        return getCellBounds(p.x, p.y);
    }

    public Rectangle getCellBounds(final int column, final int row) {
        return getCellBounds(column, row, new Rectangle());
    }

    /**
     * Fills the caller's rectangle and returns it, allowing reuse without allocation. Position and
     * size are rounded separately, so adjacent cells can overlap or leave a gap of one pixel.
     */
    public Rectangle getCellBounds(final int column, final int row,
                                   final Rectangle bounds) {
        final double cellWidth = getCellWidth();
        final double cellHeight = getCellHeight();
        final double x = getMarginX() + cellWidth * (column - 1);
        final double y = getMarginY() + cellHeight * (row - 1);
        bounds.x = (int) Math.round(x);
        bounds.y = (int) Math.round(y);
        bounds.width = (int) Math.round(cellWidth);
        bounds.height = (int) Math.round(cellHeight);
        return bounds;
    }

    public Point toBoardPoint(final double x, final double y) {
        return Point.of(xToColumn(x), yToRow(y));
    }

    /**
     * Inverse of `columnToX`. Cell k covers x from marginX + (k−1)·cellWidth up to, but not
     * including, marginX + k·cellWidth. For example, x = 29 gives 21 / 41.26 + 0.5 ≈ 1.01, so
     * column 1. Points in the margins can yield 0 or boardSize + 1, so check the result with
     * `isOnBoard`.
     */
    public int xToColumn(final double x) {
        return (int) Math.round((x - getMarginX()) / getCellWidth() + 0.5);
    }

    public int yToRow(final double y) {
        return (int) Math.round((y - getMarginY()) / getCellHeight() + 0.5);
    }

    /**
     * Reports the board area and the cell size ("oneLine"), each rounded to a whole pixel.
     */
    @Override
    public String toString() {
        final double width = boardAreaWidth;
        final double height = boardAreaHeight;
        return String.format(Locale.getDefault(),
                "%s [boardSize=%d, boardAreaSize=(%d,%d), oneLine=(%d,%d)]",
                getClass().getSimpleName(), boardSize,
                Math.round(width), Math.round(height),
                Math.round(getCellWidth()), Math.round(getCellHeight())
        );
    }
}
