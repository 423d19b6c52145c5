/*
 * No-op EngineListener that ignores every written, read and error line.
 */
package net.calvavio.gtp.engine;

public class EmptyEngineListener implements EngineListener {

    @Override
    public void onWrite(String line) {

    }

    @Override
    public void onRead(String line) {

    }

    @Override
    public void onError(String line) {

    }
}
