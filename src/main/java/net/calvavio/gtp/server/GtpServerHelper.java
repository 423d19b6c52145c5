/*
 * Declares a package-private final class with no members or behavior.
 */
package net.calvavio.gtp.server;

final class GtpServerHelper {
}
