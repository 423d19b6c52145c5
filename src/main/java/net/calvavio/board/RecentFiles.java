package net.calvavio.board;

import java.util.LinkedList;
import java.util.List;

/**
 * List of recent files opened by user.
 *
 */
@Deprecated
public final class RecentFiles {

    private static final RecentFiles INSTANCE = new RecentFiles();

    private final static int MAX_ENTRIES = 26;

    /**
     * Max allowed path length.
     */
    private static final int MAX_PATH_LENGTH = 1024;

    private final LinkedList<String> files = new LinkedList<>();

    /** Access only from inside the class */
    private RecentFiles() {
    }

    /** Returns access to this singleton */
    private static RecentFiles getInstance() {
        return INSTANCE;
    }

    /**
     * Moves the path to the front of the list, removing an older duplicate of it.
     * Paths longer than MAX_PATH_LENGTH are skipped.
     *
     * @param f Full path to add.
     */
    private void moveToFront(String f) {
        // Longer paths are ignored without notice.
        if (f.length() > MAX_PATH_LENGTH) {
            return;
        }
        // Drops an earlier copy so each path appears once. Beyond 26 entries, the oldest are
        // dropped.
        files.remove(f);
        files.addFirst(f);
        // keep size lower than MAX_ENTRIES
        while (files.size() > MAX_ENTRIES) {
            files.removeLast();
        }
    }

    /**
     * Adds given string(file full path) at the desired position in the list.
     * If the path is too long, it cannot be added to the list.
     *
     * @param index Position to insert at; the path is appended if it is past the end.
     * @param path Full path to add.
     */
    private void insert(int index, String path) {
        if (path.length() > MAX_PATH_LENGTH) {
            return;
        }
        // Removal happens first, so index counts positions after the duplicate is gone. An index
        // past the end appends; a negative one makes add throw.
        files.remove(path);
        if (index < files.size()) {
            files.add(index, path);
        } else {
            files.add(path);
        }
    }

    /**
     * Removes the item from the list (if any).
     *
     * @param path Full path to remove.
     */
    private void remove(String path) {
        files.remove(path);
    }

    /**
     * Returns the most recent entries.
     *
     * @return Copy of the entries.
     */
    private List<String> getFiles() {
        // A copy, so callers cannot reorder the list.
        return new LinkedList<>(files);
    }

    /**
     * Returns maximum capacity.
     *
     * @return the maximum capacity of the list
     */
    private static int getMaxEntries() {
        return MAX_ENTRIES;
    }
}
