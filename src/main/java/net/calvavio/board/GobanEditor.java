package net.calvavio.board;

import net.calvavio.sgf.Point;

/**
 * Editing board state
 *
 */
public interface GobanEditor {

    /**
     * Removes every mark on the board.
     */
    void clearMarks();

    TerritoryCounter getTerritoryCounter();

    /**
     * Returns the territory value stored for a point through setTerritoryValue.
     */
    double getTerritoryValue(Point point);

    void setTerritoryValue(Point point, double value);

    /**
     * Marks a point black.
     */
    void markBlack(Point point);

    /**
     * Marks a point white.
     */
    void markWhite(Point point);

    GobanModelEvent getGobanModelEvent();

    void setGobanModelEvent(GobanModelEvent event);

    void recalculateTerritory();

    /**
     * Marks a point dame.
     */
    void markDame(Point point);

    /**
     * Removes the markup from the given point.
     */
    void unmark(Point point);

    /**
     * Returns true if the given point is marked.
     */
    boolean isMarked(Point point);

}
