/*
 * Integer flags for choosing child or sibling nodes and for updating stones with markup or stones
 * only; the private constructor prevents instantiation.
 */
package net.calvavio.sgf;

public final class SgfConstants {

    /**
     * 子のノードのみ解析する指定
     */
    public static final int CHILDREN = 0;

    /**
     * 兄弟ノードのみ解析する指定
     */
    public static final int SIBLINGS = 1;

    /**
     * 石と着手/マークを両方更新する指定
     */
    public static final int DO_BOARD_MARKUP = 0;

    /**
     * 石のみ変更する指定
     */
    public static final int NO_BOARD_MARKUP = 2;

    /**
     * コンストラクタ
     */
    private SgfConstants() {
        super();
    }
}
