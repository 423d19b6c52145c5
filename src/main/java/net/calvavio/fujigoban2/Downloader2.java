package net.calvavio.fujigoban2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;

import javax.net.ssl.HttpsURLConnection;

/**
 * Provide utility functions to get resources using the HTTPS protocol.
 */
public final class Downloader2 {

    // Network timeout in milliseconds.
    public static final int TIMEOUT = 10000;

    /**
     * The single instance is created eagerly when the class loads, and the private constructor
     * keeps it the only one.
     */
    private static final Downloader2 instance = new Downloader2();

    public static Downloader2 getInstance() {
        return instance;
    }

    private Downloader2() {
    }

    /**
     * Download contents of specified URL to specified Path with default timeout
     * value, a network timeout of TIMEOUT milliseconds will be used.
     *
     * @param sourceUrl where the file exists
     * @param targetPath where the file downloads
     * @throws IOException if an I/O error occurs
     */
    public final void download(String sourceUrl, Path targetPath) throws IOException {
        // TIMEOUT is 10000 ms, which is 10 seconds. It is applied separately to connecting and to
        // each read, not to the whole transfer.
        downloadWithTimeout(sourceUrl, targetPath, TIMEOUT);
    }

    /**
     * Download contents of specified URL to specified Path.
     *
     * @param sourceUrl where the file exists
     * @param targetPath where the file downloads
     * @param timeoutInMillis network timeout value in milliseconds
     * @throws IOException if an I/O error occurs
     */
    public final void downloadWithTimeout(String sourceUrl, Path targetPath, int timeoutInMillis) throws IOException {
        // If there is no readable local copy, the date is 0, and then no conditional request is
        // made.
        long lastModifiedDate = getLastModified(targetPath);
        fetchToPath(sourceUrl, targetPath, timeoutInMillis, lastModifiedDate);
    }

    /**
     * Get last modified date in milliseconds of the target file. Zero value is
     * returned if the file is not readable.
     *
     * @param targetFile target file.
     * @return last modified date. 0 if the file is not readable.
     * @throws IOException if I/O error occurs.
     */
    private static long getLastModified(Path targetFile) throws IOException {
        long lastModifiedDate;
        if (Files.isReadable(targetFile)) {
            // NOFOLLOW_LINKS takes the time of a symbolic link itself, not of the file it points
            // to.
            FileTime fileTime = Files.getLastModifiedTime(targetFile, LinkOption.NOFOLLOW_LINKS);
            lastModifiedDate = fileTime.toMillis();
        } else {
            lastModifiedDate = 0L;
        }
        return lastModifiedDate;
    }

    /**
     * Fetch resource from <code>fetchURL</code> and save to target file.
     *
     * @param fetchURL URL which resource is retrieved from
     * @param targetFile local file the resource will be saved into
     * @param timeoutInMillis time out in milliseconds
     * @param lastModifiedDate file date of existing file.<br>
     * or zero if it does not exists or "If-Modified-Since" header skipped
     * @throws IOException If the first byte cannot be read for any reason other
     * than the end of the file, if the input stream has been closed, or if some
     * other I/O error occurs.
     */
    private static void fetchToPath(final String fetchURL, final Path targetFile, int timeoutInMillis,
            long lastModifiedDate) throws IOException {
        // Only https URLs work here. Any other scheme fails at the HttpsURLConnection cast with a
        // ClassCastException.
        URL website = new URL(fetchURL);
        HttpsURLConnection connection = (HttpsURLConnection) website.openConnection();
        connection.setConnectTimeout(timeoutInMillis);
        connection.setReadTimeout(timeoutInMillis);
        // The date is in milliseconds since the epoch. The If-Modified-Since header only carries
        // whole seconds, so sub-second differences are lost.
        if (lastModifiedDate > 0) {
            // Zero value indicates the file date unknown
            connection.setIfModifiedSince(lastModifiedDate);
        }
        // getResponseCode() sends the request. It must come after every setter above, because the
        // connection cannot be reconfigured once it is connected.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
            // Local file is up-to-date -> new download is not necessary.
            return;
        }
        // For an error status such as 404 or 500, getInputStream() throws IOException, and the
        // target file is left as it was.
        try (InputStream in = connection.getInputStream()) {
            // REPLACE_EXISTING overwrites the old copy. Without it, a second download of the same
            // file would fail with FileAlreadyExistsException.
            Files.copy(in, targetFile, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Download contents of specified URL to specified File.
     *
     * @param sourceUrl where the file exists
     * @param targetFile where the file downloads
     * @throws IOException refer to
     * <tt>{@link java.nio.channels.ReadableByteChannel#read(java.nio.ByteBuffer) }</tt>
     * and
     * <tt>{@link java.nio.channels.FileChannel#transferFrom(java.nio.channels.ReadableByteChannel, long, long) }</tt>
     * to substantially what the IOException means.
     */
    private void downloadToFile(String sourceUrl, File targetFile) throws IOException {
        downloadFileWithTimeout(sourceUrl, targetFile, TIMEOUT);
    }

    /**
     * Copy remote <tt>sourceUrl</tt> to <tt>targetFile</tt>
     *
     * @param sourceUrl where the file exists
     * @param targetFile where the file downloads
     * @param timeoutInMillis read network timeout value in milliseconds
     * @throws IOException refer to
     * <tt>{@link java.nio.channels.ReadableByteChannel#read(java.nio.ByteBuffer) }</tt>
     * and
     * <tt>{@link java.nio.channels.FileChannel#transferFrom(java.nio.channels.ReadableByteChannel, long, long) }</tt>
     * to substantially what the IOException means.
     */
    private void downloadFileWithTimeout(String sourceUrl, File targetFile,
            int timeoutInMillis) throws IOException {
        // This applies the same conditional-download rule as downloadWithTimeout, but writes to a
        // java.io.File target.
        long lastModifiedDate = getLastModified(targetFile.toPath());
        fetchToFile(sourceUrl, targetFile, timeoutInMillis, lastModifiedDate);
    }

    /**
     * Fetch resource from <code>fetchURL</code> and save to target file.
     *
     * @param fetchURL URL which resource is retrieved from
     * @param targetFile local file the resource will be saved into
     * @param timeoutInMillis time out in milliseconds
     * @param lastModifiedDate file date of existing file.<br>
     * or zero if it does not exists or "If-Modified-Since" header skipped
     * @throws IOException If the first byte cannot be read for any reason other
     * than the end of the file, if the input stream has been closed, or if some
     * other I/O error occurs.
     */
    public static void fetchToFile(final String fetchURL, final File targetFile, int timeoutInMillis,
            long lastModifiedDate) throws IOException {
        URL website = new URL(fetchURL);
        HttpsURLConnection connection = (HttpsURLConnection) website.openConnection();
        connection.setConnectTimeout(timeoutInMillis);
        connection.setReadTimeout(timeoutInMillis);
        if (lastModifiedDate > 0) {
            // Zero value indicates the file date unknown
            connection.setIfModifiedSince(lastModifiedDate);
        }
        if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
            // Local file is up-to-date -> new download is not necessary.
            return;
        }
        // FileOutputStream truncates an existing target when it opens. That happens only after a
        // 304 has been ruled out.
        try (ReadableByteChannel rbc = Channels.newChannel(connection.getInputStream());
                FileOutputStream fos = new FileOutputStream(targetFile)) {
            // Long.MAX_VALUE as the count sets no upper size, so the response length does not need
            // to be known beforehand.
            fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
        }
    }

    /**
     * Download contents of specified URL to string using UTF-8.
     *
     * @param sourceUrl URL the text file to be read from
     * @return the text contents
     * @throws IOException if an I/O error occurs
     */
    public final String readText(String sourceUrl) throws IOException {
        return readTextWithTimeout(sourceUrl, TIMEOUT);
    }

    /**
     * Download contents of specified URL to string using UTF-8.
     *
     * @param sourceUrl URL the text file to be read from
     * @param timeoutInMillis timeout value in milliseconds
     * @return the text contents
     * @throws IOException if an I/O error occurs
     */
    private String readTextWithTimeout(String sourceUrl, int timeoutInMillis) throws IOException {
        return readUrl(sourceUrl, timeoutInMillis, "UTF-8");
    }

    /**
     * The text is returned with its line terminators as sent. Unlike the download
     * methods, this sends no If-Modified-Since header.
     */
    public static String readUrl(String urlString, int timeoutInMillis, String charsetName) throws IOException {
        URL urlObject = new URL(urlString);
        HttpsURLConnection connection = (HttpsURLConnection) urlObject.openConnection();
        connection.setConnectTimeout(timeoutInMillis);
        connection.setReadTimeout(timeoutInMillis);
        StringBuilder strBuf = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), charsetName))) {
            char[] buf = new char[8192];
            for (int n; (n = in.read(buf)) != -1;) {
                strBuf.append(buf, 0, n);
            }
        }
        return strBuf.toString();
    }

}
