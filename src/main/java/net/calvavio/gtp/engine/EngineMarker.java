/*
 * Declares an empty package-private class that has no members.
 */
package net.calvavio.gtp.engine;

final class EngineMarker {
}
