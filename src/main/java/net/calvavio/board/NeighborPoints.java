/*
 * Gives the up-to-four orthogonal neighbours of a point on a 1-based board of the given size. Each
 * direction returns null where it would leave the board, so (1,1) has no left and no down
 * neighbour.
 */
package net.calvavio.board;

import net.calvavio.sgf.Point;

final class NeighborPoints {
    private final int column;
    private final int row;
    private final int size;

    NeighborPoints(final Point point, int boardSize) {
        column = point.x;
        row = point.y;
        size = boardSize;
    }

    final Point left() {
        if (column > 1) return Point.of(column - 1, row);
        return null;
    }

    final Point right() {
        if (column < size) return Point.of(column + 1, row);
        return null;
    }

    final Point down() {
        if (row > 1) return Point.of(column, row - 1);
        return null;
    }

    final Point up() {
        if (row < size) return Point.of(column, row + 1);
        return null;
    }
}
