package net.calvavio.board;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.calvavio.sgf.MoveEditor;
import net.calvavio.sgf.Point;
import net.calvavio.sgf.exception.IllegalMoveException;
import net.calvavio.sgf.exception.OutOfBoardSizeException;
import net.calvavio.sgf.property.value.Color;

/**
 * Represents the game board.
 *
 */
public class GobanState implements Serializable, MoveEditor {

    private static final long serialVersionUID = 1L;

    /**
     * The grid carries a one-cell OUTSIDE border on every side, so playable coordinates run
     * 1..boardSize and x±1, y±1 never leave the array. For example, boardSize 19 gives a 21x21
     * array whose indices 0 and 20 are border.
     */
    private final int boardSize;
    private final State board[][];

    private int deadBlack, deadWhite;
    private Color lastColor;
    private Color nextToPlay;

    private int moveNumber;

    /**
     * Transient, so writeObject stores it as two Integer objects and readObject rebuilds it.
     */
    private transient Point lastMove;

    /**
     * Each row is copied, so cells of the copy can change without touching the original. A null
     * grid gives null.
     */
    private static State[][] copyGrid(State[][] original) {
        if (original == null)
            return null;
        State cpy[][] = new State[original.length][];
        for (int i = 0; i < original.length; i++)
            cpy[i] = Arrays.copyOf(original[i], original[i].length);
        return cpy;
    }

    // CHECKSTYLE:OFF
    /**
     * Constructs a new Goban with given boardSize.
     *
     * @param boardSize
     *            number of lines/spaces or cells
     */
    public GobanState(int boardSize) {
        this.boardSize = boardSize;
        // Two extra rows and columns hold the OUTSIDE border.
        this.board = new State[boardSize + 2][boardSize + 2];

        // set black playing next
        this.nextToPlay = Color.BLACK;
        // Must run after the array exists, because new cells start as null.
        initGrid();
    }

    /* copy ctor */
    public GobanState(GobanState other) {
        this.boardSize = other.boardSize;
        this.deadBlack = other.deadBlack;
        this.deadWhite = other.deadWhite;
        this.lastColor = other.lastColor;
        this.moveNumber = other.moveNumber;
        this.lastMove = (other.lastMove != null ? Point.intern(other.lastMove) : null);
        this.nextToPlay = other.nextToPlay;
        this.board = copyGrid(other.board);
    }

    private void initGrid() {
        // Rows 0 and boardSize+1 are filled entirely with OUTSIDE. Inner rows get OUTSIDE at
        // columns 0 and boardSize+1.
        Arrays.fill(board[0], State.OUTSIDE);
        Arrays.fill(board[boardSize + 1], State.OUTSIDE);
        for (int i = 1; i <= boardSize; i++) {
            Arrays.fill(board[i], State.EMPTY);
            board[i][0] = State.OUTSIDE;
            board[i][boardSize + 1] = State.OUTSIDE;
        }
    }

    // CHECKSTYLE:ON

    /**
     * Needed for jvm serialization.
     * @param oos
     * @throws IOException
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        // Default fields go first, then x, then y. readObject must read them in the same order.
        // Both are null when there is no last move.
        oos.defaultWriteObject();
        // cannot write transient value, so write some object wrappers
        oos.writeObject(lastMove != null ? lastMove.x : null);
        oos.writeObject(lastMove != null ? lastMove.y : null);
    }

    /**
     *
     * @param ois
     * @throws ClassNotFoundException
     * @throws IOException
     */
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        ois.defaultReadObject();
        // lastMove stays null unless both coordinates arrive. The transient validate and visited
        // fields come back as false and null.
        final Integer x = (Integer) ois.readObject();
        final Integer y = (Integer) ois.readObject();
        if (x != null && y != null) {
            lastMove = Point.of(x, y);
        }
    }

    /**
     * Retrieves the state at given point.
     *
     * @param point
     *            BoardPoint
     * @return State of the point.
     */
    public final State getStateAt(final Point point) {
        return getState(point.x, point.y);
    }

    // CHECKSTYLE:OFF
    /**
     *
     * @param x
     *            coord
     * @param y
     *            coord
     * @return reference to {@link State} of the vertex.
     */
    public final State getState(int x, int y) {
        // There is no bounds check. Index 0 or boardSize+1 yields OUTSIDE, and anything further
        // out raises ArrayIndexOutOfBoundsException.
        return board[x][y];
    }

    private State neighborDown(final Point p) {
        // Lines 1 and boardSize are treated as edges without reading the border cells.
        return p.y <= 1 ? State.OUTSIDE : getState(p.x, p.y - 1);
    }

    private State neighborUp(final Point p) {
        return p.y >= boardSize ? State.OUTSIDE : getState(p.x, p.y + 1);
    }

    private State neighborLeft(final Point p) {
        return p.x <= 1 ? State.OUTSIDE : getState(p.x - 1, p.y);
    }

    private State neighborRight(final Point p) {
        return p.x >= boardSize ? State.OUTSIDE : getState(p.x + 1, p.y);
    }

    /**
     * Puts a stone at given coordinate and then validates the move.
     *
     * @param x
     *            coordinate
     * @param y
     *            coordinate
     * @param state
     *            mark w=white, b=black, e=empty
     * @throws IllegalMoveException
     *             if illegal move
     * @throws OutOfBoardSizeException
     *             if coordinates not within range
     */
    public final void place(int x, int y, State state)
            throws IllegalMoveException, OutOfBoardSizeException {
        // checkBounds throws Exception if out of bounds!
        checkBounds(x, y);

        // The occupied-point check runs only while validation is on.
        if (validate && getState(x, y) != State.EMPTY) {
            throw new IllegalMoveException("(" + x + ", " + y + ") " + state + "\n" + this);
        }

        // The stone goes down before the capture check, so neighbouring opponent groups see this
        // point as filled. The liberty check comes after captures, so a move that captures counts
        // the points it freed.
        board[x][y] = state;

        // check if neighbors have become "dead" due to capture
        checkNeighborCaptures(x, y, state);

        // finally validate move
        if (validate) {
            try {
                // If this throws, the stone and any captures already made stay on the board.
                validateMove(x, y, state);
            } catch (IllegalMoveException imx) {
                throw new IllegalMoveException("(" + x + ", " + y + ") " + state + "\n" + this);
            }
        }
    }

    /**
     * Set state not checked for dead stones.
     *
     * @param point
     *            Point
     * @param state
     *            {@code State} to set
     */
    private void setStateAt(Point point, State state) throws OutOfBoardSizeException {
        setStateChecked(point.x, point.y, state);
    }

    // CHECKSTYLE:ON

    /**
     * Board handling with bounds check only, no capture or liberty checks.
     *
     * @param x
     *            coordinate
     * @param y
     *            coordinate
     * @param state
     *            mark w=white, b=black, e=empty
     * @throws OutOfBoardSizeException
     *             if coordinates not within range
     */
    public final void setStateChecked(int x, int y, State state) throws OutOfBoardSizeException {
        checkBounds(x, y);
        board[x][y] = state;
    }

    /**
     * Checks if coordinates are within boundaries.
     *
     * @param x
     *            coordinates
     * @param y
     *            coordinates
     * @throws OutOfBoardSizeException
     *             if x, y not within range [1-boardSize]
     */
    private void checkBounds(final int x, final int y) throws OutOfBoardSizeException {
        // Accepts 1..boardSize inclusive, which rejects the border cells.
        if (x > 0 && x <= boardSize && y > 0 && y <= boardSize)
            return;
        throw new OutOfBoardSizeException();
    }

    /**
     * Check if neighbors have become "dead" due to capture.
     *
     * @param x coord
     * @param y coord
     * @param state State
     */
    private void checkNeighborCaptures(int x, int y, State state) {
        // Only the four direct neighbours are tested. Border cells hold OUTSIDE, so they never
        // match a stone colour.
        final State opp = State.opposite(state);
        captureIfDead(x - 1, y, opp);
        captureIfDead(x + 1, y, opp);
        captureIfDead(x, y - 1, opp);
        captureIfDead(x, y + 1, opp);
    }

    // points already visited during the liberty search
    private transient BoardMarks visited;

    /**
     * Check if there's any liberties left.
     *
     * @param x
     *            coordinates
     * @param y
     *            coordinates
     * @param state
     *            mark w=white, b=black, e=empty
     * @throws IllegalMoveException
     *             if the group has no liberties.
     */
    private void validateMove(int x, int y, State state) throws IllegalMoveException {

        // Fresh marks are used for each search, so points seen by an earlier search are not
        // skipped.
        visited = new BoardMarks(boardSize);

        if (!hasLiberties(x, y, state)) {
            throw new IllegalMoveException("x=" + x + ", y=" + y + " " + state);
        }

        visited = null;
    }

    /**
     * check if this mark has no liberties left.
     *
     * @param x
     *            coordinate
     * @param y
     *            coordinate
     * @param state
     *            mark w=white, b=black
     */
    private void captureIfDead(int x, int y, State state) {

        visited = new BoardMarks(boardSize);

        if (getState(x, y) != state) {
            return;
        }
        if (!hasLiberties(x, y, state)) {
            removeGroup(state, x, y);
        }
        visited = null;
    }

    private boolean hasLiberties(int x, int y, State state) {

        // A point already seen returns false, which ends the flood fill. A liberty reachable from
        // it is still reported through the branch that first marked it.
        if (visited.isMarked(x, y)) {
            return false;
        } else {
            visited.mark(x, y);
        }

        // A point of another colour, OUTSIDE included, neither extends the group nor counts as a
        // liberty. Liberties are found only by hasEmptyNeighbor.
        final State st = getState(x, y);
        if (st != state)
            return false;

        // look for liberties
        if (hasEmptyNeighbor(x, y))
            return true;

        // Recursion depth can grow to the size of the group.
        if (hasLiberties(x - 1, y, state))
            return true;
        if (hasLiberties(x + 1, y, state))
            return true;
        if (hasLiberties(x, y - 1, state))
            return true;
        if (hasLiberties(x, y + 1, state))
            return true;

        return false;
    }

    /**
     * Border cells are OUTSIDE and never EMPTY, so the edge gives no liberty.
     */
    private boolean hasEmptyNeighbor(int x, int y) {
        if (isEmptyAt(x - 1, y)) {
            return true;
        }
        if (isEmptyAt(x + 1, y)) {
            return true;
        }
        if (isEmptyAt(x, y - 1)) {
            return true;
        }
        if (isEmptyAt(x, y + 1)) {
            return true;
        }
        return false;
    }

    /**
     * Scans only the playable area and ignores the border.
     */
    private boolean isEmptyBoard() {
        for (int y = 1; y <= boardSize; y++) {
            for (int x = 1; x <= boardSize; x++) {
                if (board[x][y] != State.EMPTY)
                    return false;
            }
        }
        return true;
    }

    private boolean isEmptyAt(int x, int y) {
        if (getState(x, y) == State.EMPTY) {
            return true;
        }
        return false;
    }

    private void removeGroup(final State state, final int x, int y) {
        // Walks up column x while cells hold the colour, clearing and counting each one, then
        // recurses left, right and down from it. Cleared cells are EMPTY, so they stop later
        // walks. Cells holding a stone lie inside 1..boardSize, because the border is OUTSIDE.
        for (int yy = y; getState(x, yy) == state; yy++) {
            try {
                setStateChecked(x, yy, State.EMPTY);
            } catch (OutOfBoardSizeException oops) {
            }
            if (state == State.BLACK)
                deadBlack++;
            else if (state == State.WHITE)
                deadWhite++;
            removeGroup(state, x - 1, yy);
            removeGroup(state, x + 1, yy);
            removeGroup(state, x, yy - 1);
        }
    }

    public final Point getLastMove() {
        return lastMove;
    }

    private void recordLastMove(final Point lastMove) {
        // The interned instance is kept, so equal points share one object.
        this.lastMove = Point.intern(lastMove);
    }

    public final int getDeadBlack() {
        return deadBlack;
    }

    public final int getDeadWhite() {
        return deadWhite;
    }

    /**
     * Any state other than BLACK or WHITE gives 0.
     */
    private int getDeadCount(final State color) {
        if (color == State.BLACK)
            return deadBlack;
        else if (color == State.WHITE)
            return deadWhite;
        return 0;
    }

    public final void setDeadBlack(int deadBlack) {
        this.deadBlack = deadBlack;
    }

    public final void setDeadWhite(int deadWhite) {
        this.deadWhite = deadWhite;
    }

    public final void addCapture(final State color) {
        if (color == State.BLACK)
            deadBlack++;
        else if (color == State.WHITE)
            deadWhite++;
    }

    /**
     * Attempts to place a black stone.
     * @param point BoardPoint {@code net.calvavio.sgf.Point}
     * @throws IllegalMoveException  {@code net.calvavio.sgf.exception.IllegalMoveException}
     */
    @Override
    public final void playBlack(Point point) throws IllegalMoveException {
        // A pass skips placement and keeps the previous lastMove, but still sets lastColor and
        // hands the turn over.
        if (!isPass(point)) {
            try {
                place(point.x, point.y, State.BLACK);
            } catch (OutOfBoardSizeException e) {
                // The interface only declares IllegalMoveException, so an out-of-range point is
                // reported as one.
                throw new IllegalMoveException("Illegal move: " + point);
            }
            // Recorded only after place returns without an exception.
            recordLastMove(point);
        }
        lastColor = Color.BLACK;
        nextToPlay = Color.WHITE;
    }

    /**
     * Attempts to place a white stone.
     * @param point BoardPoint {@code net.calvavio.sgf.Point}
     * @throws IllegalMoveException  {@code net.calvavio.sgf.exception.IllegalMoveException}
     */
    @Override
    public final void playWhite(final Point point) throws IllegalMoveException {
        if (!isPass(point)) {
            try {
                place(point.x, point.y, State.WHITE);
            } catch (OutOfBoardSizeException e) {
                throw new IllegalMoveException("Illegal move: " + point);
            }
            recordLastMove(point);
        }
        lastColor = Color.WHITE;
        nextToPlay = Color.BLACK;
    }

    @Override
    public final void pass() {
        validate = false;
    }

    /**
     * Sets black.
     * @param point BoardPoint {@code net.calvavio.sgf.Point}
     * @throws OutOfBoardSizeException out of bounds
     */
    @Override
    public final void placeBlack(final Point point) throws OutOfBoardSizeException {
        // Setup placement: bounds are checked, but there is no capture, liberty or turn change.
        setStateAt(point, State.BLACK);

    }

    /**
     * Sets empty.
     * @param point BoardPoint {@code net.calvavio.sgf.Point}
     * @throws OutOfBoardSizeException out of bounds
     */
    @Override
    public final void placeEmpty(final Point point) throws OutOfBoardSizeException {
        setStateAt(point, State.EMPTY);

    }

    /**
     * Sets white.
     * @param point BoardPoint {@code net.calvavio.sgf.Point}
     * @throws OutOfBoardSizeException out of bounds
     */
    @Override
    public final void placeWhite(final Point point) throws OutOfBoardSizeException {
        setStateAt(point, State.WHITE);

    }

    private Color getNextToPlay() {

        return nextToPlay;
    }

    public final void setNextToPlay(Color nextToPlay) {
        this.nextToPlay = nextToPlay;
    }

    public final Color getLastColor() {
        return lastColor;
    }

    /**
     * Transient, so it is false after construction and after deserialization until
     * setValidate(true) is called.
     */
    private transient boolean validate;

    public final void setValidate(boolean validate) {
        this.validate = validate;
    }

    public final int getSize() {
        return boardSize;
    }

    public final int getMoveNumber() {
        return moveNumber;
    }

    @Override
    public final void setMoveNumber(final int moveNumber) {
        this.moveNumber = moveNumber;
    }

    /**
     * Determines pass move from stored size.
     * @param ze move coord
     * @return {@code true} if it's a pass.
     */
    private boolean isPass(Point ze) {
        return isPassMove(boardSize, ze);
    }

    /**
     * Determines pass from given boardSize.
     * @param boardSize size of game-board
     * @param ze move coord
     * @return {@code true} if it's a pass.
     */
    public static boolean isPassMove(int boardSize, Point ze) {
        // A pass is null, or (20,20) on boards of at most 19 lines. On 19x19, 20 lies just past
        // the last line. On a 21-line board, (20,20) is an ordinary point.
        return (ze == null || ((boardSize <= 19) && (ze.x == 20 && ze.y == 20)));
    }

    /**
     * Compares some other board with this one.
     * @param other Board to compare.
     * @return Set of Points with diffs
     */
    @Deprecated
    private Set<Point> findDifferences(final GobanState other) {
        return collectDifferences(other, new HashSet<Point>());
    }

    /**
     * A size mismatch marks every point, and short-circuiting keeps the smaller grid from being
     * indexed. Both last moves are added even when unchanged.
     */
    private Set<Point> collectDifferences(GobanState other, Set<Point> diffPoints) {
        for (int y = 1; y <= boardSize; y++) {
            for (int x = 1; x <= boardSize; x++) {
                if (boardSize != other.boardSize
                        || (board[x][y] != other.board[x][y])) {
                    diffPoints.add(Point.of(x, y));
                }
            }
        }
        if (lastMove != null)
            diffPoints.add(lastMove);
        if (other.lastMove != null)
            diffPoints.add(other.lastMove);

        return diffPoints;
    }

    /**
     * Compares current game-state to another game-state.
     *
     * @param other
     *            another game-mode object to compare to.
     * @return {@code true} if boardSize and copied game-board grid are equal.
     */
    public final boolean equalsBoard(final GobanState other) {
        // The comparison includes the border cells. Capture counts, colours and lastMove are
        // ignored.
        return (other != null && boardSize == other.boardSize
                && Arrays.deepEquals(board, other.board));
    }

    /**
     * Explicitly sets color to be played.
     * @param nextColor {@code net.calvavio.sgf.property.value.Color}, either BLACK or WHITE.
     */
    @Override
    public final void setColor(final Color nextColor) {
        nextToPlay = nextColor;
    }

    @Override
    public String toString() {
        // Capacity 0x800 is 2048 chars. The output prints the whole grid, border included, one row
        // per y.
        final StringBuilder sb = new StringBuilder(0x800);
        String newline = System.getProperty("line.separator");
        sb.append(newline);
        sb.append(Integer.toHexString(hashCode()));
        sb.append(": boardSize=").append(boardSize);
        sb.append(", lastMove=").append(lastMove);
        sb.append(", deadBlack=").append(deadBlack);
        sb.append(", deadWhite=").append(deadWhite);
        sb.append(", next=").append(nextToPlay);
        sb.append(newline);
        for (int y = 0; y < boardSize + 2; y++) {
            for (int x = 0; x < boardSize + 2; x++) {
                sb.append(getState(x, y).getSymbol());
            }
            sb.append(newline);
        }
        return sb.toString();
    }

}
