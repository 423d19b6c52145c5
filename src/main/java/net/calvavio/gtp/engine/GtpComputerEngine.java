package net.calvavio.gtp.engine;

/**
 * コンピュータプレイヤー（Go AI）を抽象化するインターフェイスです。
 */
public interface GtpComputerEngine extends GtpEngine {

    /**
     * Every implementation counts as a computer player unless it overrides this.
     */
    @Override
    default boolean isComputer() {
        return true;
    }

    /**
     * Called when the board changes while pondering. The ponder services follow the board
     * themselves (PonderController is a model listener), so the engine has nothing to restart.
     */
    default void restartPonder() {
    }
}
