/*
 * Shared base for move-number strategies. setMoveNumbers copies the input, clears the three result
 * collections and then calls the subclass's computeMoveNumbers, which fills visibleNumbers and
 * replacements and may use lastByPoint as scratch. The getters return copies, so callers cannot
 * alter the stored results.
 */
package net.calvavio.movenumber;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import net.calvavio.sgf.Point;

/**
 * Basis class for MoveNumber strategies.
 *
 */
public abstract class AbstractMoveNumberStrategy implements Serializable, MoveNumberStrategy {

  private static final long serialVersionUID = 1L;
  List<MoveNumber> moveNumbers;
  final List<MoveNumber> visibleNumbers = new ArrayList<>();
  final Map<Point, MoveNumber> lastByPoint = new HashMap<>();
  /**
   * Ordered by MoveNumber.compareTo, under which a null point compares equal, so such keys with
   * the same number and color overwrite each other.
   */
  final SortedMap<MoveNumber, MoveNumber> replacements = new TreeMap<>();

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public final void setMoveNumbers(List<MoveNumber> moveNumbers) {
    this.moveNumbers = new ArrayList<>(moveNumbers);
    lastByPoint.clear();
    replacements.clear();
    visibleNumbers.clear();
    computeMoveNumbers();
  }

  @Override
  public final List<MoveNumber> getVisibleNumbers() {
    return new ArrayList<>(visibleNumbers);
  }

  @Override
  public final Map<MoveNumber, MoveNumber> getReplacements() {
    return new TreeMap<>(replacements);
  }

  /**
   * Computes visible move numbers and replacements map.
   */
  abstract void computeMoveNumbers();
}
