package net.calvavio.util;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ObjectWriter {

    /**
     * Writes an object to the specified file output stream.
     * @param fos the FileOutputStream to write to
     * @param obj the object to write
     */
    private static void writeObject2(FileOutputStream fos, Object obj) {
        // Serialises into memory first, so nothing reaches fos if writeObject fails.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutput out = new ObjectOutputStream(bos);
            out.writeObject(obj);
            // Closing flushes the object stream so bos holds the complete bytes.
            out.close();

            // Get the bytes of the serialized object
            byte[] buf = bos.toByteArray();
            fos.write(buf);
        } catch (IOException ex) {
            Logger.getLogger(ObjectWriter.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
            throw new UncheckedIOException(ex);
        } finally {
            // fos is closed in every case, so callers cannot write to it afterwards.
            if (fos != null) {
                try {fos.close();} catch (IOException ignore) { }
            }
        }
    }
}
