/*
 * Abstract PointSetHandler with no members, extended by the AB, AE and AW handlers.
 */
package net.calvavio.clickhandler;

public abstract class AddStoneHandler extends PointSetHandler {
}
