/*
 * Flood-fills the orthogonally connected points that share one State, starting from a given point.
 * The group, processed and frontier sets are fields, ordered by PointComparator and reused by
 * every search. The returned set is therefore the internal group and is overwritten by the next
 * findGroup call. An optional BoardController is reset at the start of each search, and every
 * neighbour of each processed point, including null for off-board sides, is passed to its
 * playPoint.
 */
package net.calvavio.board;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import net.calvavio.sgf.Point;

final class StoneGroupFinder {

    private final PointComparator comparator;
    private final Set<Point> group;
    private final Set<Point> processed;
    private final Set<Point> frontier;
    private final int boardSize;
    private final GobanState gobanState;
    private final BoardController stateChecker;

    StoneGroupFinder(int boardSize, GobanState gobanState) {
        this(boardSize, gobanState, null);
    }

    StoneGroupFinder(int boardSize, GobanState gobanState, BoardController stateChecker) {
        this.comparator = new PointComparator();
        this.group = new TreeSet<>(comparator);
        this.processed = new TreeSet<>(comparator);
        this.frontier = new TreeSet<>(comparator);
        this.boardSize = boardSize;
        this.gobanState = gobanState;
        this.stateChecker = stateChecker;
    }
    
    /**
     * The seed point joins the group whatever its own state is. For example, with Black at (3,3)
     * and (3,4): round one processes (3,3) and visit adds (3,4), round two processes (3,4), whose
     * neighbour (3,3) is already grouped, and the loop ends.
     */
    final Set<Point> findGroup(State state, Point point) {
        if (stateChecker != null) stateChecker.reset();
        group.clear();
        group.add(point);
        frontier.clear();
        frontier.add(point);
        processed.clear();
        while (!frontier.isEmpty()) {
            // The frontier is copied to an array and then cleared, because visit adds to it during
            // the loop. Additions made in a round are processed in the next round.
            Point[] points = frontier.toArray(new Point[0]);
            frontier.clear();
            for (Point pointToCheck : points) {
                Set<Point> nextToCheck = collectNeighbors(state, pointToCheck);
                frontier.addAll(nextToCheck);
                processed.add(pointToCheck);
            }
        }
        return group;
    }

    final BoardController getStateChecker() {
        return stateChecker;
    }

    final boolean containsPoint(Point point) {
        return processed.contains(point);
    }

    private Set<Point> collectNeighbors(State state, Point point) {
        Set<Point> nextToCheck = new HashSet<>();
        NeighborPoints neighbors = new NeighborPoints(point, boardSize);
        visit(state, neighbors.left());
        visit(state, neighbors.right());
        visit(state, neighbors.down());
        visit(state, neighbors.up());

        if (stateChecker != null) {
            stateChecker.playPoint(neighbors.left());
            stateChecker.playPoint(neighbors.right());
            stateChecker.playPoint(neighbors.down());
            stateChecker.playPoint(neighbors.up());
        }

        return nextToCheck;
    }

    private void visit(State state, Point point) {
        // A null point is off the board. Because a point enters the frontier only when it first
        // joins the group, each point is expanded at most once and the search ends.
        if (point != null && gobanState.getStateAt(point) == state && !group.contains(point)) {
            group.add(point);
            if (!processed.contains(point)) frontier.add(point);
        }
    }
}
