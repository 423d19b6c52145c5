package net.calvavio.gtp.log;

/**
 * The interface for this library's logging listener.
 *
 */
public interface LogObserver {

    /**
     * Invoked with an error message.
     *
     * @param option the message
     */
    void logError(String option);
}
