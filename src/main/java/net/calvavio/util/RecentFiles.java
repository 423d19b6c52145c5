package net.calvavio.util;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Singleton class for managing a list of recently opened files.
 * <p>
 * This class allows adding, removing, and listing recent files with persistence
 * to a file.
 * The list has a maximum capacity and supports trimming duplicates and old
 * entries.
 * </p>
 */
public class RecentFiles {

    /**
     * Created eagerly at class load; every caller shares this one list.
     */
    private static final RecentFiles INSTANCE = new RecentFiles();


    private final LinkedList<RecentFile> files;
    private final List<RecentFilesListener> listeners;
    private int capacity = 10;

    /**
     * Gets the singleton instance of RecentFiles.
     * @return RecentFiles instance
     */
    public static RecentFiles getInstance() {
        return INSTANCE;
    }

    private RecentFiles() {
        files = new LinkedList<>();
        listeners = new ArrayList<>();
    }

    public final void addListener(RecentFilesListener listener) {
        // Duplicates are detected by equals, so the same listener is registered once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void notifyListeners() {
        for (RecentFilesListener listener : listeners) {
            // Null listeners are skipped rather than failing the notification loop.
            if (listener != null) {
                listener.onChanged();
            }
        }
    }

    /**
     * Adds multiple RecentFile objects to the list.
     * @param newFiles list of RecentFile to add
     */
    public final void addFiles(List<RecentFile> newFiles) {
        // Listeners are not notified here. Trim keeps the earliest entry per path, so entries
        // already in the list win over the added ones.
        files.addAll(newFiles);
        trim();
    }

    /**
     * Adds or moves a file to the top of the recent files list.
     * If it already exists, removes old entry.
     * @param file the file to add
     * @param title the title of the file (e.g., tab title)
     * @param charset the charset used for the file
     */
    public final void add(File file, String title, Charset charset) {
        // Matches are collected first and removed afterwards, because removing during the for-each
        // would throw ConcurrentModificationException.
        List<RecentFile> duplicated = new ArrayList<>();
        for (RecentFile rf : files) {
            // Compared by absolute path, so relative and absolute File objects for the same file
            // match.
            if (rf.getFile().getAbsolutePath().equals(file.getAbsolutePath())) {
                //既に同じファイルがあった場合
                duplicated.add(rf);
            }
        }
        //削除してmove to top
        for (RecentFile rf : duplicated) {
            files.remove(rf);
        }
        // Newest entries go to the head. Add does not trim, so the list can exceed capacity until
        // getFiles or addFiles runs.
        files.addFirst(new RecentFile(currentTime(), file, title, charset));//最新をリストの先頭に
        notifyListeners();
    }

    /**
     * Removes a file from the recent files list.
     * @param file the file to remove
     */
    private void remove(File file) {
        RecentFile filesToRemove = null;
        for (RecentFile rf : files) {
            // Matched by File.equals, not by absolute path, and only the first match is removed.
            if (file.equals(rf.getFile())) {
                filesToRemove = rf;
                break;
            }
        }
        if (filesToRemove != null) {
            files.remove(filesToRemove);
        }
        // Listeners are notified even when nothing was removed.
        notifyListeners();
    }

    private void clear() {
        files.clear();
        notifyListeners();
    }

    /**
     * Returns the list of recent files after trimming duplicates and invalid entries.
     * @return list of recent files
     */
    public final List<RecentFile> getFiles() {
        // Reading also trims, silently dropping unreadable files without notifying listeners. The
        // returned copy keeps callers from changing the internal list.
        trim();
        return new ArrayList<>(files);
    }

    /**
     * Removes invalid or duplicate files and enforces the capacity limit.
     */
    private void trim() {
        List<RecentFile> filesToRemove = new ArrayList<>();
        Set<String> paths = new HashSet<>();
        for (RecentFile rf : files) {
            // Null entries, entries without a file, empty paths and unreadable files (including
            // deleted ones) are dropped.
            if (rf == null || rf.getFile() == null
                    || rf.getFile().getAbsolutePath().isEmpty()
                    || !rf.getFile().canRead()) {
                filesToRemove.add(rf);
            } else {
                String path = rf.getFile().getAbsoluteFile().getAbsolutePath();
                // The first occurrence is kept; since the head is newest, the newest entry for a
                // path survives.
                if (paths.contains(path)) {
                    //既に同じファイルがあった場合
                    filesToRemove.add(rf);
                } else {
                    paths.add(path);
                }
            }
        }
        for (RecentFile rf : filesToRemove) {
            files.remove(rf);
        }
        if (files.size() > capacity) {
            // Keeps the first capacity entries, i.e. the newest. For example, 12 entries with
            // capacity 10 keep indexes 0 to 9.
            List<RecentFile> subList = new ArrayList<>(files).subList(0, capacity);
            files.clear();
            files.addAll(subList);
        }
    }

    private static long currentTime() {
        return System.currentTimeMillis();
    }

    private int getCapacity() {
        return capacity;
    }

    /**
     * Sets the maximum number of files to keep in the list.
     * (Current implementation enforces a fixed capacity of 26)
     * @param capacity desired capacity
     */
    public final void setCapacity(int capacity) {
        this.capacity = 26;
    }

    /**
     * Saves the recent files list to the specified file.
     * @param file the file to save to
     */
    private void save(File file) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ObjectOutput out = new ObjectOutputStream(bos);
                FileOutputStream fos = new FileOutputStream(file)) {
            int size = Math.min(capacity, files.size());
            // Load reads exactly this many objects back after the count.
            out.writeInt(size);
            for (RecentFile rf : files) {
                out.writeObject(rf);
            }

            // Get the bytes of the serialized object
            byte[] buf = bos.toByteArray();
            fos.write(buf);
        } catch (IOException ex) {
            Logger.getLogger(RecentFiles.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Loads the recent files list from the specified file.
     * @param file the file to load from
     */
    private void load(File file) {
        if (!file.exists()) {
            return;
        }
        if (!file.canRead()) {
            return;
        }
        // An empty file cannot hold the count header, so it is deleted instead of parsed.
        if (file.length() == 0) {
            Logger.getLogger(RecentFiles.class.getName()).warning(file + " is empty.");
            file.delete();
            return;
        }
        // The list is cleared before reading, so after an error it holds only the entries read so
        // far.
        files.clear();
        try (FileInputStream fis = new FileInputStream(file);
                final ObjectInputStream in = new ObjectInputStream(fis)) {
            int count = in.readInt();
            while (count-- > 0) {
                Object obj = in.readObject();
                // Objects of other types are skipped but still use up one of the count reads.
                if (obj instanceof RecentFile) {
                    files.add((RecentFile) obj);
                }
            }
            notifyListeners();
        } catch (EOFException eof) {
            Logger.getLogger(RecentFiles.class.getName()).warning(file + " is empty.");
        } catch (Exception ex) {
            ex.printStackTrace();
            file.delete();
        }
    }
}
