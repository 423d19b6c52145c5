package net.calvavio.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Utility class for creating ZIP archives.
 * <p>
 * This class handles compressing files or directories into a ZIP file
 * with optional filename filtering and path handling.
 * Implemented as a singleton.
 * </p>
 */
public class ZipCompressor {

    private static final Logger logger
            = Logger.getLogger(ZipCompressor.class.getName());

    /**
     * Singleton instance of ZipCompressor.
     */
    private static final ZipCompressor INSTANCE = new ZipCompressor();
    /**
     * Buffer size used for reading and writing files during compression.
     */
    private static final int BUFFER_SIZE = 512;
    /**
     * Base directory used for relative paths in the ZIP entry names.
     */
    private File baseDir;
    /**
     * Flag indicating whether to use absolute paths for ZIP entry names.
     */
    private boolean useAbsolutePath;

    /**
     * Returns the singleton instance of {@link ZipCompressor}.
     *
     * @return singleton instance
     */
    public static ZipCompressor getInstance() {
        return INSTANCE;
    }

    /**
     * Creates a ZIP archive from the specified source file or directory.
     *
     * @param src source file or directory to compress
     * @param dst destination ZIP file
     * @param filenameFilter filter for files to include (can be null)
     * @param useAbsolutePathToDir flag to use absolute paths for entries
     * @throws IOException if an I/O error occurs during compression
     */
    public final void zip(File src, File dst,
            FilenameFilter filenameFilter, boolean useAbsolutePathToDir)
            throws IOException {
        // Opening the stream creates or truncates dst before any source is read.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dst));
        long now = System.currentTimeMillis();

        try {
            // For a directory, entry names are relative to src unless useAbsolutePathToDir is set.
            if (src.isDirectory()) {
                baseDir = src;
                this.useAbsolutePath = useAbsolutePathToDir;
                // Add directory recursively
                addDirectory(out, src, dst, filenameFilter);
            } else {
                baseDir = null;
                // Add single file
                addFile(out, src, dst);
            }
        } finally {
            // Complete the ZIP file
            out.close();
        }

        long time = System.currentTimeMillis() - now;

        logger.info("Created " + dst.getAbsolutePath()
                + " in " + time + " ms.");
    }

    /**
     * Recursively adds all files in a directory to the ZIP archive.
     *
     * @param out ZipOutputStream to write entries
     * @param dir  directory to add
     * @param dst destination ZIP file to skip
     * @param filenameFilter filter for files to include (can be null)
     * @throws IOException if an I/O error occurs
     */
    private void addDirectory(ZipOutputStream out, File dir, File dst,
            FilenameFilter filenameFilter) throws IOException {
        File[] files;
        // The filter also applies to subdirectories, so a rejected directory is not descended. A
        // null listing (I/O error) is skipped.
        if ((files = filenameFilter != null ? dir.listFiles(filenameFilter) : dir.listFiles()) != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    addDirectory(out, file, dst, filenameFilter);
                } else {
                    addFile(out, file, dst);
                }
            }
        }
    }

    /**
     * Adds a single file to the ZIP archive.
     *
     * @param out ZipOutputStream to write the entry
     * @param file file to add
     * @param dst  destination ZIP file to skip (to avoid adding itself)
     * @throws IOException if an I/O error occurs
     */
    private void addFile(ZipOutputStream out, File file, File dst)
            throws IOException {
        // The archive may sit inside the source directory; this keeps it from including itself.
        // File.equals compares paths as written, not canonical files.
        if (file.equals(dst)) {
            logger.warning("src == dst. skip " + file);
            return;
        }

        byte[] buffer = new byte[BUFFER_SIZE];
        int count;

        // Open the input file
        BufferedInputStream in
                = new BufferedInputStream(new FileInputStream(file));

        try {
            // Create a new zip entry
            ZipEntry entry = new ZipEntry(entryName(file));
            // The entry keeps the source file's modification time instead of the zip time.
            entry.setTime(file.lastModified());
            out.putNextEntry(entry);

            logger.info("Zipping: " + entryName(file));

            // Copy the file data into the ZIP entry
            while ((count = in.read(buffer, 0, BUFFER_SIZE)) > 0) {
                out.write(buffer, 0, count);
            }

            out.closeEntry();
        } finally {
            in.close();
        }
    }

    /**
     * Determines the entry name for the ZIP file based on the file path.
     *
     * @param file file to compute entry name for
     * @return ZIP entry name
     */
    private String entryName(File file) {
        String path = file.getAbsolutePath();
        if (baseDir == null || useAbsolutePath) {
            return path;
        } else {
            String baseDirPath = baseDir.getAbsolutePath();
            int indexOf;
            // The +1 skips the separator after the base path. With base /data/docs,
            // /data/docs/a/b.txt becomes "a/b.txt".
            int beginIndex = (indexOf = path.indexOf(baseDirPath)) + (baseDirPath.length() + 1);
            return path.substring(beginIndex);
        }
    }

}
