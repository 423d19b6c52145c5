package net.calvavio.layout;

import java.util.Locale;

import net.calvavio.sgf.Point;
import net.calvavio.sgf.property.value.Rectangle;

/**
 * Represents the Go board layout with dynamically fitting (resizable) board.
 *
 */
public final class BoardLayout {

	/**
	 * Constant representing the essential constraint on Goban: height/width
	 * ratio.
	 */
	public static final double GOBAN_RATIO = 1.03;

	/**
	 * Size of the margin around the board, relative to the width of the board.
	 */
	private static final double MARGIN_RATIO = 0.01;

	/**
	 * board size - boardSize x boardSize
	 */
	private int boardSize;

	/**
	 * Set only by fit; until it runs, positions and whole-board sizes come out as 0.
	 */
	private double marginX, marginY;
	// (areaWidth/boardSize == oneLine)
	private double areaWidth, areaHeight;

	/**
	 * Represents borders of the board in pixels.
	 * <p>
	 * It does not represent coordinates of the entire board on board view.
	 */
	private final Rectangle boardRect = new Rectangle();

	/**
	 * Creates the object representing the board settings for the given board size.
	 *
	 * @param boardSize The dimensionality of the square board, e.g. 19.
	 */
	public BoardLayout(int boardSize) {
		this.boardSize = boardSize;
	}

	/**
	 * Fits the board optimally for the specified screen/window height and width.
	 *
	 * @param displayWidth Display/window width
	 * @param displayHeight Allowed height
	 */
	public final void fit(double displayWidth, double displayHeight) {
		// The height the width would allow at the Goban ratio. The smaller of this and
		// displayHeight limits the board.
		double shrinkedWidth = displayWidth * GOBAN_RATIO;
		double possibleHeight  = Math.min(shrinkedWidth, displayHeight);
		double possibleWidth = possibleHeight / GOBAN_RATIO;
		marginX = possibleWidth * MARGIN_RATIO;
		// Vertical margin is scaled by the same ratio, so margins keep the board's proportions.
		marginY = marginX * GOBAN_RATIO;
		areaWidth = possibleWidth - 2 * marginX;
		areaHeight = possibleHeight - 2 * marginY;
	}

	/**
	 * Returns the screen width of a cell on the board.
	 * 
	 * @return Width of a cell.
	 */
	public final double getCellWidth() {
		// boardSize 0 makes this NaN or infinite.
		return areaWidth / boardSize;
	}

	/**
	 * Gets the height of a cell on the board.
	 *
	 * @return Height of a cell.
	 */
	public final double getCellHeight() {
		return areaHeight / boardSize;
	}

	public final double getMarginX() {
		return marginX;
	}

	public final double getMarginY() {
		return marginY;
	}

	public final int getBoardSize() {
		return boardSize;
	}

	public final void setBoardSize(int boardSize) {
		this.boardSize = boardSize;
	}

	/**
	 * Returns true if x,y are within the range 1..boardSize, 1..boardSize.
	 * 
	 * @param point The point within the board.
	 * @return true if the point is within the board.
	 */
	public final boolean isOnBoard(Point point) {
		return point != null && isOnBoard(point.x, point.y);
	}

	public final boolean isOnBoard(int x, int y) {
		return x > 0 && x <= boardSize && y > 0 && y <= boardSize;
	}

	/**
	 * Calculates the bounds of the board.
	 *
	 * @return Rectangle representing the boundaries of the board view in pixels.
	 */
	public final Rectangle getBoardBounds() {
		// The same boardRect is returned every time and overwritten on the next call, so copy it
		// before keeping it.
		boardRect.x = 0;
		boardRect.y = 0;
		// For boardSize above 0, this rounds back to the width and height chosen by fit.
		boardRect.width = (int) Math.round(getCellWidth() * boardSize + 2 * marginX);
		boardRect.height = (int) Math.round(getCellHeight() * boardSize + 2 * marginY);
		return boardRect;
	}

	/**
	 * Width of the whole board including border margins.
	 *
	 * @return board width in pixels
	 */
	public final int getBoardWidth() {
		return (int) Math.round(getCellWidth() * boardSize + 2 * marginX);
	}

	/**
	 * Height of the whole board including border margins.
	 *
	 * @return board height in pixels
	 */
	public final int getBoardHeight() {
		return (int) Math.round(getCellHeight() * boardSize + 2 * marginY);
	}

	/**
	 * Returns center of a cell considered to be a vertical line.
	 *
	 * @param col Column position of the line.
	 * @return Screen pixel value of the position, not the actual screen position.
	 */
	public final int columnToX(int col) {
		// Column 1 is half a cell in from the margin. Example: cell 25.79 and marginX 5 put column
		// 1 at 18 and column 19 at 482.
		return (int) Math.round(marginX + getCellWidth() * (col - 0.5));
	}

	/**
	 * Returns center of a cell considered to be a horizontal line.
	 *
	 * @param line Row position of the line.
	 * @return Screen pixel value of the position, not the actual screen position.
	 */
	public final int rowToY(int line) {
		return (int) Math.round(marginY + getCellHeight() * (line - 0.5));
	}

	/**
	 * Returns center position of the cell represented by the given column and row.
	 *
	 * @param col Column number.
	 * @param row Row number.
	 * @return Center position of the cell in pixels.
	 */
	public final Point pointAt(int col, int row) {
		return Point.of(columnToX(col), rowToY(row));
	}

	/**
	 * Returns rectangle representing cell itself at the given position point in
	 * board coordinates.
	 *
	 * @param point Board position.
	 * @return Bounds of the cell.
	 */
	public final Rectangle cellBounds(Point point) {
		// Unlike isOnBoard(Point), point must not be null.
		return cellBounds(point.x, point.y);
	}

	/**
	 * Returns rectangle representing cell itself at the given column and row.
	 *
	 * @param col Column.
	 * @param row Row.
	 * @return Bounds of the cell.
	 */
	public final Rectangle cellBounds(int col, int row) {
		return cellBounds(col, row, new Rectangle());
	}

	/**
	 * Fills and returns destination, so callers can reuse one Rectangle.
	 */
	public final Rectangle cellBounds(int col, int row, Rectangle destination) {
		double cellWidth = getCellWidth();
		double cellHeight = getCellHeight();
		// Left or top edge of the cell, measured from 1-based col and row.
		double xPos = marginX + cellWidth * (col - 1);
		double yPos = marginY + cellHeight * (row - 1);

		// Position and size are rounded separately, so neighbouring cells may overlap or leave a
		// 1px gap.
		destination.x = (int) Math.round(xPos);
		destination.y = (int) Math.round(yPos);
		destination.width = (int) Math.round(cellWidth);
		destination.height = (int) Math.round(cellHeight);
		return destination;
	}

	/**
	 * Converts raw x, y coordinates to the point.
	 *
	 * @param x x coordinate on board view (in pixels)
	 * @param y y coordinate on board view (in pixels)
	 * @return Logical point value (intersection point) corresponding to the x and y
	 *         positions.
	 */
	public final Point pixelToPoint(double x, double y) {
		// Inverse of columnToX: each cell span maps to its column. Example: with cell 25.79 and
		// marginX 5, x=30 gives 1 and x=31 gives 2. Margin clicks give 0 or boardSize+1 and are
		// not clamped.
		int col = (int) Math.round(((x - marginX) / getCellWidth()) + 0.5);
		int row = (int) Math.round(((y - marginY) / getCellHeight()) + 0.5);
		return Point.of(col, row);
	}

	/**
	 * Given raw coordinate X (pixels) converts it to board column (1..boardSize).
	 *
	 * @param x x position to transform to column
	 * @return Column number corresponding to the given x position.
	 */
	public final int pixelToColumn(double x) {
		return (int) Math.round(((x - marginX) / getCellWidth()) + 0.5);
	}

	/**
	 * Given raw coordinate y (pixels) converts it to board row (1..boardSize).
	 *
	 * @param y y position to transform to row
	 * @return Row number corresponding to the given y position.
	 */
	public final int pixelToRow(double y) {
		return (int) Math.round(((y - marginY) / getCellHeight()) + 0.5);
	}

	@Override
	public final String toString() {
		return String.format(Locale.getDefault(), "%s [boardSize=%d, boardAreaSize=(%d,%d), oneLine=(%d,%d)]",
				getClass().getSimpleName(), boardSize,
				Math.round(areaWidth), Math.round(areaHeight),
				Math.round(getCellWidth()), Math.round(getCellHeight()));
	}
}
