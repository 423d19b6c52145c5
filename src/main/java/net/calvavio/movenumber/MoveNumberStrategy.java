package net.calvavio.movenumber;

import java.util.List;
import java.util.Map;

/**
 * An interface implemented by all strategies. Strategies are used for calculating what
 * move numbers should be drawn on the board and where.
 *
 */
public interface MoveNumberStrategy {

  /**
   * Returns the currently visible move numbers.
   *
   * @return the currently visible move numbers
   */
  List<MoveNumber> getVisibleNumbers();

  /**
   * Sets the currently relevant move numbers.
   *
   * @param moveNumbers the move numbers to compute visibility for
   */
  void setMoveNumbers(List<MoveNumber> moveNumbers);

  /**
   * Returns the mapping of replaced move numbers.
   *
   * @return the mapping of replaced move numbers
   */
  Map<MoveNumber, MoveNumber> getReplacements();

  /**
   * Whether any move numbers are drawn. The abstract base answers true, and MoveNumberNoneStrategy
   * answers false.
   */
  boolean isEnabled();
}
