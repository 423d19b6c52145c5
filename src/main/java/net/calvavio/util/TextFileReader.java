/*
 * Reads a whole text file into one string in a given charset, joining lines with the platform line
 * separator and dropping empty lines before the first non-empty one. When asked to check, read
 * scans the first ten lines for a CA[...] marker. If the marker names a different charset, read
 * closes the reader, switches the charset field and reads the file again once without checking.
 * getCharset then reports the charset last used.
 */
package net.calvavio.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextFileReader implements ContentReader {

    private static final Logger logger
            = Logger.getLogger(TextFileReader.class.getName());
    private static final String lineSeparator = System.getProperty("line.separator");
    /**
     * Group 1 is everything between "CA[" and the next "]". For example, "CA[ UTF-8 ]" gives "
     * UTF-8 ", and the whitespace is stripped later.
     */
    private static final Pattern charsetPattern = Pattern.compile("CA\\[([^]]+)]", Pattern.DOTALL);
    private static final int maxCharsetLines = 10;//CA[]が指定される行が最大10行

    private final File file;
    /**
     * Not final because a charset marker found during read replaces it.
     */
    private Charset charset;

    public TextFileReader(File file, Charset charset) {

        if (file == null || charset == null) {
            throw new NullPointerException();
        }

        this.file = file;
        this.charset = charset;
    }

    @Override
    public final String read(boolean checkCharset) throws IOException {

        boolean checked = false;
        // Sizes the builder from the file length in bytes.
        StringBuilder sb = new StringBuilder(bufferSize(file));
        BufferedReader br = null;

        try {
            FileInputStream fis = new FileInputStream(file);
            br = new BufferedReader(new InputStreamReader(fis, charset));

            String text;
            int lineCount = 0;
            Matcher matcher;

            boolean empty = true;//空行以外の行がまだ出力されていないことを示す

            while ((text = br.readLine()) != null) {
                // Because lineCount is pre-incremented and compared inclusively, lines 1 to 10 are scanned. Scanning
                // stops after the first marker.
                if (!checked && checkCharset && ++lineCount <= maxCharsetLines && (matcher = charsetPattern.matcher(text)).find()) {
                    checked = true;
                    // An unsupported name counts as the same charset, so reading simply continues.
                    if (!isSameCharset(matcher.group(1))) {
                        //文字コードが異なる場合再帰読み込み
                        closeQuietly(br);
                        setCharset(matcher.group(1).replaceAll("\\s", ""));
                        // Passing false stops a second marker check, so the file is reread at most
                        // once; the finally block then closes the already closed reader again.
                        return read(false);
                    }
                }
                //先頭の空行は読み飛ばす
                if (!empty) {
                    // The separator goes before each line after the first non-empty one, so the
                    // result has no trailing separator.
                    sb.append(lineSeparator);
                } else if (text.length() > 0) {
                    //空行以外の行が出力済
                    empty = false;
                }
                sb.append(text);
            }
            return sb.toString();
        } finally {
            closeQuietly(br);
        }
    }

    private static int bufferSize(File file) {
        // Clamps the length to the range 4096 to 2,000,000. A 100-byte file gets 4096, and a 5 MB
        // file gets 2,000,000.
        return (int) Math.min(2_000_000L, Math.max(file.length(), 4096L));
    }

    private static void closeQuietly(BufferedReader br) {
        try {
            if (br != null) {
                br.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private boolean isSameCharset(String group) {
        try {
            Charset cs2 = Charset.forName(group.replaceAll("\\s", ""));
            return charset.name().equalsIgnoreCase(cs2.name());
        } catch (Exception ignore) {
            logger.log(Level.WARNING, "CA[" + group + "] is not supported.");
            // Returning true keeps the current charset when the marker's name cannot be resolved.
            return true;
        }
    }

    public final Charset getCharset() {
        return charset;
    }

    private void setCharset(String charset) {
        try {
            this.charset = Charset.forName(charset);
            logger.log(Level.INFO, "change charset to " + this.charset.displayName());
        } catch (Exception ex) {
            logger.log(Level.SEVERE, null, ex);
            // An unknown name falls back to the platform default charset instead of failing the
            // read.
            this.charset = Charset.defaultCharset();
        }
    }

}
