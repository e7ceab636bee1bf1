package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Something drawn by a {@link StickerView}: it draws itself in its own bounds
 * (0, 0, width, height), and its matrix places it in the view.
 */
public abstract class Sticker {

    private final Matrix matrix = new Matrix();
    /** False until the view has given the sticker its first place. */
    boolean placed;

    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    public Matrix getMatrix() {
        return matrix;
    }

    /** The four corners in view coordinates: x0, y0, x1, y1 (top), x2, y2, x3, y3 (bottom). */
    public float[] getMappedCorners() {
        float[] pts = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(pts);
        return pts;
    }

    public float[] getMappedCenter() {
        float[] pt = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(pt);
        return pt;
    }

    /** Whether the view point (x, y) lies on the sticker. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) return false;
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        return new RectF(0, 0, getWidth(), getHeight()).contains(pt[0], pt[1]);
    }
}
