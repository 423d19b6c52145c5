package net.calvavio.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class for computing MD5 hashes and hexadecimal representations of byte arrays.
 */
public class HashUtil {

    /**
     * Computes the MD5 hash of the given string.
     * @param text the string to hash
     * @return the MD5 hash as a hexadecimal string, or null if MD5 is not available
     */
    private static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            // getBytes() uses the platform default charset, so the same text can hash differently
            // on platforms with different defaults.
            md.update(text.getBytes());
            byte[] digest = md.digest();

            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte is padded to two hex digits (0x0a gives "0a", not "a"), so an MD5
                // result is always 32 characters.
                if ((b & 0xff) < 0x10) sb.append("0");
                sb.append(Integer.toHexString(b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger.getLogger(HashUtil.class.getName()).log(Level.SEVERE, "MD5 is not available.", e);
        }
        // Reached only when MD5 is unavailable; callers get null.
        return null;
    }

    /**
     * Converts a byte array to a hexadecimal string.
     * @param bytes the byte array to convert
     * @return the hexadecimal string representation
     */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Same two-digit padding: the result is twice the array length, and an empty array
            // gives "".
            if ((b & 0xff) < 0x10) sb.append("0");
            sb.append(Integer.toHexString(b & 0xff));
        }
        return sb.toString();
    }

}
