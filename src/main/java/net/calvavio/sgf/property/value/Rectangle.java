/*
 * A mutable position and size kept in four public fields that callers read and write directly; the
 * empty constructor leaves all four at zero.
 */
package net.calvavio.sgf.property.value;

import java.io.Serializable;

/**
 * 矩形(位置と大きさ)。
 */
public class Rectangle implements Serializable {

    private static final long serialVersionUID = 1L;

    public int x;
    public int y;
    public int width;
    public int height;

    public Rectangle() {
    }

    public Rectangle(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
