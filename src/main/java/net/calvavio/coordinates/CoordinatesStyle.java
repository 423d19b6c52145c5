package net.calvavio.coordinates;

import net.calvavio.sgf.Point;
import net.calvavio.sgf.property.value.PropValuePoint;

/**
 * 座標スタイル.
 *
 */
public interface CoordinatesStyle {

    /**
     * スタイルの名前.
     * 内部的には、OSと言語に依存しないキーを返す.
     * @return スタイルの名前
     */
    String getName();

    /**
     * ラベルの幅を返す.
     *
     * @return ラベルの幅
     */
    int getLabelWidth();

    /**
     * grid位置(スタート1)から、x座標のラベルを返す.
     *
     * @param x x座標 (スタート1)
     * @return x座標のラベル
     */
    String getColumnLabel(int x);

    /**
     * grid位置(スタート1)から、y座標のラベルを返す.
     *
     * @param y y座標 (スタート1)
     * @return y座標のラベル
     */
    String getRowLabel(int y);

    /**
     * PropValuePointの座標をラベルに変換.
     *
     * @param c PropValuePointのインスタンス
     * @return 変換されたラベル
     */
    String toLabel(PropValuePoint c);

    /**
     * Pointをラベルに変換.
     *
     * @param p Pointのインスタンス
     * @return 変換されたラベル
     */
    String toLabel(Point p);

    /**
     * 碁盤のサイズを返す.
     *
     * @return 碁盤のサイズ
     */
    int getBoardSize();

    /**
     * 碁盤のサイズを設定.
     *
     * @param boardSize the board size
     */
    void setBoardSize(int boardSize);

    /**
     * 座標を盤外に表示する必要がない場合はfalseを返す.
     * NoneCoordinatesは座標表示が必要ない場合で、盤外に余計な余白を付けないために使用する.
     * @return 座標を盤外に表示する必要がある場合はtrue
     */
    boolean isVisible();
}
