package net.calvavio.movenumber;

import java.util.ArrayList;
import java.util.List;

import net.calvavio.board.NodeList;

/**
 * Collector that ignores the given nodes and always returns the same list.
 *
 */
public final class FixedMoveNumberCollector extends MoveNumberCollector {
  private final List<MoveNumber> numbers = new ArrayList<>();

  @Override
  public final List<MoveNumber> collectMoveNumbers(final NodeList nodeList) {
    // The node list is ignored. This list is never filled inside this class, and the same instance
    // is returned on every call.
    return numbers;
  }
}
