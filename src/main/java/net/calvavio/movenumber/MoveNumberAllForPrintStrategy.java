package net.calvavio.movenumber;

import net.calvavio.sgf.Point;

/**
 * Strategy that does not show a move number if that location has already a move number
 * visible.
 *
 */
public class MoveNumberAllForPrintStrategy extends AbstractMoveNumberStrategy {
  private static final long serialVersionUID = 1L;

  @Override
  final void computeMoveNumbers() {
    // The first number at a location stays visible, and later numbers there map to it. Example: 1
    // at A and 5 at A give visible [1] and replacements {5→1}.
    for (final MoveNumber mn : moveNumbers) {
      final Point p = mn.getPoint();
      if (p == null) {
        // A move without a location is never visible and maps to null.
        replacements.put(mn, null);
        continue;
      }
      if (lastByPoint.containsKey(p)) {
        // replace
        MoveNumber last = null;
        // Only the first number per location is ever added to visibleNumbers, so this finds
        // exactly that one.
        for (final MoveNumber vmn : visibleNumbers) {
          if (p.equals(vmn.getPoint())) {
            last = vmn;
            break;
          }
        }
        replacements.put(mn, last);
      }
      else {
        visibleNumbers.add(mn);
      }
      lastByPoint.put(p, mn);
    }
  }
}
