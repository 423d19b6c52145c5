/*
 * Declares an empty package-private class with no fields or methods.
 */
package net.calvavio.archiver;

class ArchiverDiffImpl$1 {
}
