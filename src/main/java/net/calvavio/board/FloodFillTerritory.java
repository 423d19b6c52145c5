/*
 * Turns empty regions of the board state into territory. refresh scans every point and collects
 * each empty region once through a StoneGroupFinder. It then asks the finder's state checker, a
 * TerritoryTally over the same state, what that region should become, and writes that state into
 * each of its points. fillGroup does the same for one region given its start point and state.
 */
package net.calvavio.board;

import java.util.Set;

import net.calvavio.sgf.Point;
import net.calvavio.sgf.exception.IllegalMoveException;
import net.calvavio.sgf.exception.OutOfBoardSizeException;

/**
 * Scorer that fills each empty region with the state its state checker
 * reports for that region.
 */
public final class FloodFillTerritory extends AbstractScorer {

    public FloodFillTerritory(GobanModelEvent event, double komi) {
        super(event, komi);
    }

    @Override
    public final synchronized void refresh() {
        final BoardController stateChecker = new TerritoryTally(state);
        final StoneGroupFinder groupFinder = new StoneGroupFinder(size, state, stateChecker);
        // Coordinates run from 1 to size in both directions, row by row.
        for (int y = 1; y <= size; y++) {
            for (int x = 1; x <= size; x++) {
                final Point point = Point.of(x, y);
                // Points already gathered into a region are skipped, so each region is searched
                // and filled once.
                if (!groupFinder.containsPoint(point)) {
                    final State pointState = state.getStateAt(point);
                    if (pointState == State.EMPTY) {
                        State groupState = pointState;
                        Point startPoint = point;
                        StoneGroupFinder finder = groupFinder;
                        FloodFillTerritory self = this;
                        final Set<Point> set = finder.findGroup(groupState, startPoint);
                        final State newState;
                        // The checker is read after findGroup; if it still reports EMPTY the
                        // region is left untouched, and points the state rejects as off the board
                        // are skipped silently.
                        if ((newState = finder.getStateChecker().getState()) != groupState) {
                            for (Point point2 : set) {
                                try {
                                    self.state.setStateChecked(point2.x, point2.y, newState);
                                } catch (OutOfBoardSizeException ex) {
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    private void fillGroup(final StoneGroupFinder groupFinder, final Point point, final State state) {
        final Set<Point> group = groupFinder.findGroup(state, point);
        final State newState;
        // Same rule as in refresh: the region is rewritten only when the checker reports a state
        // other than the one it was searched with.
        if ((newState = groupFinder.getStateChecker().getState()) != state) {
            for (Point p : group) {
                try {
                    this.state.setStateChecked(p.x, p.y, newState);
                } catch (OutOfBoardSizeException ex) {
                }
            }
        }
    }

}
