/*
 * Works out the score at the end of a game by letting the user mark stone groups dead, mark points
 * as dame, or clear marks on the scorer's own GobanState built from the source event. Each mark
 * rewrites point states and empties any territory or dame regions next to the changed points; the
 * subclass's refresh then fills them in again. recalculateTerritory tallies the states into the
 * TerritoryCounter, and getGobanModelEvent turns them into a new event with territory markup.
 * Dead-stone markup is added to the event last built by getGobanModelEvent, so that method must
 * have run before a group is marked dead.
 */
package net.calvavio.board;

import java.util.LinkedHashSet;
import java.util.Set;

import net.calvavio.sgf.Point;
import net.calvavio.sgf.exception.IllegalMoveException;
import net.calvavio.sgf.exception.OutOfBoardSizeException;
import net.calvavio.sgf.property.PointMarkup;
import net.calvavio.sgf.property.PropertyTB;
import net.calvavio.sgf.property.PropertyTW;
import net.calvavio.sgf.property.value.Color;
import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValuePoint;
import net.calvavio.sgf.property.value.PropValuePointPoint;

abstract class AbstractScorer implements GobanEditor {

    final int size;
    GobanState state;

    private final GobanModelEvent sourceEvent;
    private final TerritoryCounter counter;
    private GobanModelEvent lastEvent;
    /**
     * Per-point values kept apart from the board state, indexed [x][y] from 1 to size; row and
     * column 0 are unused.
     */
    private final double[][] pointValues;

    AbstractScorer(GobanModelEvent event, double komi) {
        this.sourceEvent = event;
        this.counter = new TerritoryCounter();
        counter.setKomi(komi);
        // Marks are applied to this GobanState built from the source event's state; the source
        // state is still read later for its dead-stone counts.
        this.state = new GobanState(event.getGobanState());
        this.size = event.getGobanState().getSize();
        // coordinates are 1-based, so index size must be valid
        this.pointValues = new double[size + 1][size + 1];
    }

    @Override
    public void clearMarks() {
        // The subclass rebuilds territory in refresh before the counts are taken, so the tally
        // reflects the cleared marks.
        refresh();
        recalculateTerritory();
    }

    @Override
    public void recalculateTerritory() {
        // Territory starts from zero but dead-stone counts start from the source board's own
        // counts, so repeated calls give the same totals instead of adding up.
        counter.resetBlackTerritory(0);
        counter.resetWhiteTerritory(0);
        counter.setDeadBlack(sourceEvent.getGobanState().getDeadBlack());
        counter.setDeadWhite(sourceEvent.getGobanState().getDeadWhite());

        for (int x = 1; x <= size; x++) {
            for (int y = 1; y <= size; y++) {
                State s;
                // A dead white stone counts as black territory and again as a dead white stone, so
                // in getScore it is worth two points to black; dead black works the same way for
                // white.
                if ((s = state.getState(x, y)) == State.TERRITORY_BLACK
                        || s == State.DEAD_WHITE) {
                    counter.incrementBlackTerritory();
                } else if (s == State.TERRITORY_WHITE
                        || s == State.DEAD_BLACK) {
                    counter.incrementWhiteTerritory();
                }
                if (s == State.DEAD_BLACK) {
                    counter.incrementDeadBlack();
                } else if (s == State.DEAD_WHITE) {
                    counter.incrementDeadWhite();
                }
            }
        }
    }

    @Override
    public GobanModelEvent getGobanModelEvent() {
        // Insertion-ordered set, so markup comes out point by point with x in the outer loop.
        Set<PointMarkup> markups = new LinkedHashSet<>();
        addMarkups(markups);

        GobanState gs;
        (gs = new GobanState(state)).setDeadBlack(counter.getDeadBlack());
        gs.setDeadWhite(counter.getDeadWhite());
        gs.setNextToPlay(Color.BLACK);

        // Kept so that later dead marks can add markup to this event's set.
        lastEvent = new GobanModelEvent(sourceEvent.getNode(), gs, markups,
                sourceEvent.getMoveNumbers());
        return lastEvent;
    }

    @Override
    public void setGobanModelEvent(GobanModelEvent event) {
        this.state = event.getGobanState();
    }

    /**
     * Fills the set with a TB point for black territory or dead white and a TW point for white
     * territory or dead black; other states get no markup.
     */
    private void addMarkups(Set<PointMarkup> markups) {
        markups.clear();

        for (int x = 1; x <= size; x++) {
            for (int y = 1; y <= size; y++) {
                State s;
                if ((s = state.getState(x, y)) == State.TERRITORY_BLACK
                        || s == State.DEAD_WHITE) {
                    markups.add(new PropertyTB(toPropPoint(x, y)));
                } else if (s == State.TERRITORY_WHITE
                        || s == State.DEAD_BLACK) {
                    markups.add(new PropertyTW(toPropPoint(x, y)));
                }
            }
        }
    }

    /**
     * Returns null if the coordinates are rejected as a point value.
     */
    private static PropValuePointPoint toPropPoint(int x, int y) {
        PropValuePointPoint pp = null;
        try {
            PropValuePoint pvp = PropValuePoint.of(x, y);
            pp = new PropValuePointPoint(pvp);
        } catch (IllegalPropValueException e) {
        }

        return pp;
    }

    @Override
    public double getTerritoryValue(Point p) {
        // Points outside 1..size read as 0.0 rather than failing; setTerritoryValue likewise
        // ignores them.
        if (p.x > 0 && p.x <= this.size
                && p.y > 0 && p.y <= this.size) {
            return pointValues[p.x][p.y];
        }
        return 0.0;
    }

    @Override
    public void setTerritoryValue(Point p, double value) {
        if (p.x > 0 && p.x <= this.size
                && p.y > 0 && p.y <= this.size) {
            pointValues[p.x][p.y] = value;
        }
    }

    /**
     * Turns one stone into its dead state, adds a capture for its colour (the State with the same
     * name as the Color), and marks it in the last event; a rejected placement skips those steps
     * but the neighbour clearing below still runs.
     */
    private synchronized void applyStone(Point p, Color color, State dead) {
        State stateColor = State.valueOf(color.name());

        try {
            state.place(p.x, p.y, dead);
            state.addCapture(stateColor);

            addDeadMarkup(p, color);

        } catch (IllegalMoveException | OutOfBoardSizeException ignored) { }

        // Empties the territory or dame regions touching this stone, so refresh can fill them in
        // again with the new dead stones counted.
        NeighborPoints np = new NeighborPoints(p, size);
        removeTerritory(np.left());
        removeTerritory(np.right());
        removeTerritory(np.down());
        removeTerritory(np.up());
    }

    private void removeTerritory(Point point) {
        if (point == null) {
            return;
        }

        // Only dame and territory regions are cleared; stones and empty points are left alone. The
        // whole connected region of the same state is reset to EMPTY, e.g. a dame point next to a
        // newly dead stone empties every dame point joined to it.
        State pointState = state.getStateAt(point);
        switch (pointState) {
            case DAME:
            case TERRITORY_BLACK:
            case TERRITORY_WHITE:
                StoneGroupFinder finder = new StoneGroupFinder(size, state);
                Set<Point> terr = finder.findGroup(pointState, point);
                for (Point p: terr) {
                    try {
                        state.place(p.x, p.y, State.EMPTY);
                    } catch (IllegalMoveException | OutOfBoardSizeException e) {
                    }
                }
                break;
            default:
                break;
        }
    }

    private void addDeadMarkup(Point p, Color deadColor) {
        Set<PointMarkup> markups = lastEvent.getMarkups();
        if (deadColor == Color.BLACK) {
            markups.add(new PropertyTW(toPropPoint(p.x, p.y)));
        } else if (deadColor == Color.WHITE) {
            markups.add(new PropertyTB(toPropPoint(p.x, p.y)));
        }
    }

    @Override
    public void markBlack(Point p) {
        // Gathers the black group connected to p and marks each stone dead before one refresh for
        // the whole group.
        StoneGroupFinder finder = new StoneGroupFinder(this.size, state);
        Set<Point> stoneGroup = finder.findGroup(State.BLACK, p);

        for (Point gp: stoneGroup) {
            applyStone(gp, Color.BLACK, State.DEAD_BLACK);
        }
        refresh();
    }

    @Override
    public void markWhite(Point p) {
        StoneGroupFinder finder = new StoneGroupFinder(this.size, state);
        Set<Point> stoneGroup = finder.findGroup(State.WHITE, p);

        for (Point gp : stoneGroup) {
            applyStone(gp, Color.WHITE, State.DEAD_WHITE);
        }
        refresh();
    }

    @Override
    public void markDame(Point p) {
        try {
            // Only sets the point; neither refresh nor the territory count runs here.
            state.setStateChecked(p.x, p.y, State.DAME);
        } catch (OutOfBoardSizeException ignored) { }
    }

    /**
     * A dead group comes back to life; any other mark goes back to EMPTY. The territory is then
     * recomputed.
     */
    @Override
    public void unmark(Point p) {
        State s = state.getStateAt(p);
        // DEAD_BLACK revives as BLACK and DEAD_WHITE as WHITE; every other state becomes EMPTY.
        State alive = s == State.DEAD_BLACK ? State.BLACK : s == State.DEAD_WHITE ? State.WHITE : State.EMPTY;
        // A dead group is found by its dead state and revived whole; other marks clear only the
        // point p.
        Set<Point> group = alive == State.EMPTY ? Set.of(p) : new StoneGroupFinder(size, state).findGroup(s, p);
        for (Point gp : group) {
            try {
                state.setStateChecked(gp.x, gp.y, alive);
            } catch (OutOfBoardSizeException ignored) { }
            NeighborPoints np = new NeighborPoints(gp, size);
            removeTerritory(np.left());
            removeTerritory(np.right());
            removeTerritory(np.down());
            removeTerritory(np.up());
        }
        refresh();
    }

    @Override
    public boolean isMarked(Point p) {
        // Any state but EMPTY counts as marked, live stones included.
        if (state.getStateAt(p) != State.EMPTY) {
            return true;
        }

        return false;
    }

    @Override
    public TerritoryCounter getTerritoryCounter() {
        return counter;
    }

    /**
     * Subclasses rebuild territory and dame states on the current board here; it runs after each
     * change made by marking or unmarking.
     */
    protected abstract void refresh();
}
