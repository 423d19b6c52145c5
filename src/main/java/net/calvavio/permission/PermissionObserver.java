/*
 * Declares one no-argument callback, notifyChanged, for listeners that react to permission
 * changes.
 */
package net.calvavio.permission;

public interface PermissionObserver{
	public void notifyChanged();
}
