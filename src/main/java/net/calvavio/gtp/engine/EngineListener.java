/*
 * Callbacks for the lines an engine writes, reads and reports as errors.
 */
package net.calvavio.gtp.engine;

public interface EngineListener {

    void onWrite(String line);

    void onRead(String line);

    void onError(String line);
}
