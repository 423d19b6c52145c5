/*
 * Declares writing a string of content out to some destination.
 */
package net.calvavio.util;

public interface ContentWriter {

    void write(String content) throws Exception;

}
