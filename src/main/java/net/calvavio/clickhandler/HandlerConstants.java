/*
 * Declares a package-private final class with no members.
 */
package net.calvavio.clickhandler;

final class HandlerConstants {
}
