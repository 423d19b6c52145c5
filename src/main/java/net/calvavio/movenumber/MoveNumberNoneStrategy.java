/*
 * Strategy that reports itself disabled and computes nothing, so visible numbers and replacements
 * stay empty.
 */
package net.calvavio.movenumber;

/**
 * Strategy that shows no move numbers.
 *
 */
public class MoveNumberNoneStrategy extends AbstractMoveNumberStrategy {

  private static final long serialVersionUID = 1L;

  @Override
  public final boolean isEnabled() {
    return false;
  }

  @Override
  final void computeMoveNumbers() {

  }
}
