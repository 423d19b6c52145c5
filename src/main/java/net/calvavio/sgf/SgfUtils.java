/*
 * Package-private final class with no members.
 */
package net.calvavio.sgf;

final class SgfUtils {
}
