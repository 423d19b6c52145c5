/*
 * Builds a new coordinate style from its name, each with the default board size of 19.
 */
package net.calvavio.coordinates;

/**
 * 座標スタイルファクトリー.
 *
 */
public final class CoordinatesStyleFactory {

    /**
     * インスタンス生成.
     * @param name 座標スタイルのインスタンス名
     * @return 座標スタイル
     */
    public static CoordinatesStyle create(String name) {
        // Names match the getName values exactly; AlphaNum and any unknown name yield
        // AlphaNumCoordinates, and a null name throws NullPointerException from the string switch.
        switch (name) {
            case "AlphaNumIncludesI":
                return new AlphaNumIncludesICoordinates();
            case "Alphabet":
                return new AlphabetCoordinates();
            case "Kanji":
                return new KanjiCoordinates();
            case "Iroha":
                return new IrohaCoordinates();
            case "None":
                return new NoneCoordinates();
           case "AlphaNum":
           default:
                return new AlphaNumCoordinates();
        }
    }
}
