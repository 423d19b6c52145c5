/*
 * Go is the only constant, and toString writes its number, 1, rather than the constant's name.
 */
package net.calvavio.sgf.property.value;

/**
 * GMプロパティのゲームの種類。
 */
public enum GameType {
    Go(1);

    private final int value;

    GameType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return Integer.toString(this.value);
    }
}
