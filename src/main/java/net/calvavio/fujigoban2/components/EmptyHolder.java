/*
 * An empty final class with no members, visible only inside this package.
 */
package net.calvavio.fujigoban2.components;

final class EmptyHolder {

}
