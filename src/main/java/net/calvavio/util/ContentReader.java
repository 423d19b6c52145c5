/*
 * Declares reading some content into a string, with an optional charset check.
 */
package net.calvavio.util;

public interface ContentReader {

    String read(boolean checkCharset) throws Exception;

}
