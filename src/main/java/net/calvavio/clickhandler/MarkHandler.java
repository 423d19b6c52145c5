/*
 * Abstract PointSetHandler with no members, extended by the mark-drawing handlers.
 */
package net.calvavio.clickhandler;

public abstract class MarkHandler extends PointSetHandler {
}
