package net.calvavio.fujigoban2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Enumeration;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Static helpers only. The private constructor prevents instances.
 */
public class ZipExtractor {

    private static final Logger logger = Logger.getLogger(ZipExtractor.class.getName());

    private ZipExtractor() {
    }

    /**
     * Unzip the file <tt>zipFile</tt> in the directory <tt>destDir</tt>.
     *
     * @param destDir the zip content are expanded in this folder
     * @param zipFile file to be unziped
     * @throws IOException from <tt>java.util.zip.ZipFile</tt>
     */
    public static void unzip(final String destDir, File zipFile) throws IOException {
        // The check is case-sensitive, so "DATA.ZIP" is rejected with IllegalArgumentException.
        if (!zipFile.getName().endsWith(".zip")) {
            throw new IllegalArgumentException("file extension must be .zip");
        }
        InputStream in = null;
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> e = zip.entries();
            while (e.hasMoreElements()) {
                ZipEntry zipEntry = e.nextElement();
                if (zipEntry.isDirectory()) {
                    // mkdirs() also returns false when the directory already exists, so the
                    // warning does not always mean a failure.
                    File dir = resolveEntry(destDir, zipEntry.getName()).toFile();
                    if (dir.mkdirs()) {
                        logger.info("mkdirs " + dir);
                    } else {
                        logger.warning("mkdirs " + dir + " failed.");
                    }
                } else {
                    in = zip.getInputStream(zipEntry);
                    // Every entry name goes through resolveEntry, so an entry that would land
                    // outside destDir stops extraction with IOException. Entries written before
                    // that point remain.
                    Path target = resolveEntry(destDir, zipEntry.getName());
                    // The parent directory is created here, because a file entry may come before its
                    // directory entry or the archive may have no directory entries at all.
                    Files.createDirectories(target.getParent());
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                    in.close();
                    logger.info("unzip " + zipEntry);
                }
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Resolve a zip entry name against the destination directory.
     *
     * @param destDir the destination directory
     * @param entryName name of the zip entry
     * @return the resolved path inside the destination directory
     * @throws IOException if the entry would be placed outside destDir
     */
    private static Path resolveEntry(final String destDir, final String entryName) throws IOException {
        Path base = Paths.get(destDir).toAbsolutePath().normalize();
        // normalize() removes ".." segments before the containment check. For example, base "/d"
        // with entry "../x" gives "/x", which is rejected.
        Path target = base.resolve(entryName).normalize();
        if (!target.startsWith(base)) {
            throw new IOException("Entry is outside of the target directory: " + entryName);
        }
        return target;
    }

    /**
     * gunzip gzipped file into the same folder. file extension must be .gz
     *
     * @param gzipFile gzipped file to be unziped
     * @return the extracted file
     * @throws IOException from <tt>java.util.zip.GZIPInputStream</tt>
     */
    private static File gunzip(final File gzipFile) throws IOException {
        String fileName = gzipFile.getName();
        if (!fileName.endsWith(".gz")) {
            throw new IllegalArgumentException("file extension must be .gz");
        }
        // For example, "engine.bin.gz" becomes "engine.bin", written into the same directory as
        // the .gz file.
        fileName = fileName.substring(0, fileName.length() - 3); // strip ".gz"
        InputStream fis = Files.newInputStream(gzipFile.toPath(), StandardOpenOption.READ);
        try (GZIPInputStream gos = new GZIPInputStream(fis)) {
            Path target = Paths.get(gzipFile.getParentFile().getAbsolutePath(), fileName);
            Files.copy(gos, target, StandardCopyOption.REPLACE_EXISTING);
            gos.close();
            logger.info("gunzip " + target);
            return target.toFile();
        }
    }
}
