/*
 * Declares an empty interface that extends PropertyTag and adds no members of its own.
 */
package net.calvavio.sgf.property;

public interface PropertyTag2 extends PropertyTag {
}
