package net.calvavio.movenumber;

import java.util.ArrayList;
import java.util.List;

import net.calvavio.board.NodeList;
import net.calvavio.sgf.Node;
import net.calvavio.sgf.property.AbstractPropertyMove;
import net.calvavio.sgf.property.Property;
import net.calvavio.sgf.property.PropertyMN;

/**
 * Collects move numbers from a list of nodes.
 *
 */
public class MoveNumberCollector {
  /** The next move number that will be used. */
  private int nextNumber;

  /**
   * Collects move numbers from given nodes. A move number property restarts the numbering.
   *
   * @param nodeList nodes to collect move numbers from
   * @return list of all move numbers ordered by node list
   */
  public synchronized List<MoveNumber> collectMoveNumbers(final NodeList nodeList) {
    final List<MoveNumber> result = new ArrayList<>();
    // Numbering always starts at 1 here, whatever reset() set it to.
    nextNumber = 1;
    for (final Node node : nodeList) {
      if (node.hasPropertyOfClass(PropertyMN.class)) {
        final PropertyMN pmn = (PropertyMN) node.getPropertyByClass(PropertyMN.class);
        if (pmn != null) {
          // A move number property restarts counting at its value and discards every number
          // collected before it. Example: MN 50 on the fourth node makes its first move 50, and
          // only numbers from there on are returned.
          nextNumber = pmn.getValue();
          result.clear();
        }
      }
      for (final Property<?> property : node) {
        // Only move properties are counted, one number each, in property order within a node.
        if (property instanceof AbstractPropertyMove) {
          final AbstractPropertyMove move = (AbstractPropertyMove) property;
          final MoveNumber moveNumber = MoveNumber.getOrCreate(nextNumber, move.getColor(), move.getPoint());
          result.add(moveNumber);
          nextNumber++;
        }
      }
    }
    return result;
  }

  /**
   * Resets the node counter.
   */
  public final synchronized void reset() {
    nextNumber = 0;
  }
}
