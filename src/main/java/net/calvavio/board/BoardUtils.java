/*
 * Empty package-private final class with no members and no state.
 */
package net.calvavio.board;

final class BoardUtils {
}
