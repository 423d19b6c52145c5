/*
 * Callback that receives the newly selected coordinate style after a change.
 */
package net.calvavio.coordinates;

/**
 * 座標スタイルが変化した時のnotifyを受け取るリスナ.
 *
 */
public interface CoordinatesStyleListener {
    void coordinatesStyleChanged(CoordinatesStyle style);
}
