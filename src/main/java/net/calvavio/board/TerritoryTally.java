/*
 * Gathers, over a series of visited points, whether any of them counts for black, counts for white
 * or is dame, then turns those flags into a territory state. The flags are only ever set to true
 * by playAt and playPoint, so reset must be called before the next region is tallied; otherwise
 * the flags from earlier regions carry over.
 */
package net.calvavio.board;

import net.calvavio.sgf.Point;

/**
 * Tallies which colors touch the visited points to decide their territory.
 *
 */
final class TerritoryTally implements BoardController {

    private final GobanState board;
    private boolean black;
    private boolean white;
    private boolean dame;

    TerritoryTally(final GobanState gobanState) {
        super();
        this.board = gobanState;
    }

    @Override
    public final void playAt(int x, int y) {
        // Black stones, black territory and dead white stones count for black, and the mirror set
        // counts for white; EMPTY and any other state leave the flags unchanged.
        switch (board.getState(x, y)) {
            case BLACK:
            case TERRITORY_BLACK:
            case DEAD_WHITE:
                black = true;
                break;
            case WHITE:
            case TERRITORY_WHITE:
            case DEAD_BLACK:
                white = true;
                break;
            case DAME:
                dame = true;
                break;
            default:
                break;
        }
    }

    @Override
    public final void playPoint(Point point) {
        // A null point is ignored; otherwise the classification is the same as in playAt.
        if (point == null)
            return;
        switch (board.getState(point.x, point.y)) {
            case BLACK:
            case TERRITORY_BLACK:
            case DEAD_WHITE:
                black = true;
                break;
            case WHITE:
            case TERRITORY_WHITE:
            case DEAD_BLACK:
                white = true;
                break;
            case DAME:
                dame = true;
                break;
            default:
                break;
        }
    }

    @Override
    public final State getState() {
        State state = State.EMPTY;
        // Example: touching BLACK and then DEAD_BLACK sets both flags, giving DAME. The dame flag
        // is not read here, so a region that touches only DAME points stays EMPTY.
        if (black && white) {
            state = State.DAME;
        } else if (black) {
            state = State.TERRITORY_BLACK;
        } else if (white) {
            state = State.TERRITORY_WHITE;
        }
        return state;
    }

    @Override
    public final void reset() {
        this.black = false;
        this.white = false;
        this.dame = false;
    }

    @Override
    public final String toString() {
        return new StringBuilder()
                .append("black=").append(black)
                .append(", white=").append(white)
                .append(", dame=").append(dame)
                .toString();

    }

}
