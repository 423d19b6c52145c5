/*
 * Writes a string to a file in a fixed charset. The try-with-resources closes the writer, flushing
 * any buffered text, even when writing throws.
 */
package net.calvavio.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public final class TextFileWriter implements ContentWriter {

    private final File file;
    private final Charset charset;

    public TextFileWriter(File file, Charset charset) {

        if (file == null || charset == null) {
            throw new NullPointerException();
        }

        this.file = file;
        this.charset = charset;
    }

    @Override
    public final void write(String content) throws IOException {
        // FileOutputStream creates the file or empties an existing one before any text is written.
        try (BufferedWriter writer
                = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), charset))) {
            writer.write(content);
        }
    }

}
