/*
 * Declares a final package-private class that has no members at all.
 */
package net.calvavio.archiver;

final class ArchiverUtil {

}
