package net.calvavio.movenumber;

import net.calvavio.sgf.Point;

/**
 * Strategy that shows the latest move number at each location; earlier numbers at the
 * same location are replaced by it.
 *
 */
public class MoveNumberAllStrategy extends AbstractMoveNumberStrategy {

  private static final long serialVersionUID = 1L;

  @Override
  final void computeMoveNumbers() {
    // The latest number at a location is visible, and each earlier one maps to its successor.
    // Example: 1, 5 and 9 at A give visible [9] and replacements {1→5, 5→9}.
    for (final MoveNumber mn : moveNumbers) {
      final Point p = mn.getPoint();
      if (p == null) {
        // A move without a location is never visible and maps to null.
        replacements.put(mn, null);
        continue;
      }
      if (lastByPoint.containsKey(p)) {
        // replace
        final MoveNumber last = lastByPoint.get(p);
        replacements.put(last, mn);
        visibleNumbers.remove(last);
      }
      lastByPoint.put(p, mn);
      visibleNumbers.add(mn);
    }
  }
}
