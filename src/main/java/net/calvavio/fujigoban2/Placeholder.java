/*
 * Declares an empty package-private final class with no members.
 */
package net.calvavio.fujigoban2;

final class Placeholder {
}
