package net.calvavio.util;

/**
 * Listener interface for changes in the recent files list.
 */
public interface RecentFilesListener {
    
    /**
     * Called when the recent files list has been modified.
     */
    void onChanged();
}
