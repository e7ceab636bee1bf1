/*
 * Offers only dragging, pinching, a delete icon and a scale/turn icon. The library's view also
 * shows a flip icon by default, lets the icons be replaced and reports sticker operations to a
 * listener; none of that exists here.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout that draws its stickers over its children. A tap selects the sticker under the
 * finger; one finger drags it, two fingers scale and turn it. While icons are shown, the selected
 * sticker gets a border, a delete icon (top left) and a scale/turn icon (bottom right).
 * The stickers are drawn in dispatchDraw, so a bitmap drawn from this view holds them.
 */
public class StickerView extends FrameLayout {

    private static final int NONE = 0, DRAG = 1, PINCH = 2, ICON_ZOOM = 3, ICON_DELETE = 4;

    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float iconRadius;
    private boolean showIcons = true;
    private Sticker current;
    private int mode = NONE;
    private float lastX, lastY, lastDistance, lastAngle;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        iconRadius = 12 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(Color.WHITE);
        iconPaint.setStrokeWidth(2 * density);
    }

    public void addSticker(Sticker sticker) {
        stickers.add(sticker);
        current = sticker;
        invalidate();
    }

    public void removeAllStickers() {
        stickers.clear();
        current = null;
        invalidate();
    }

    public void showIcons(boolean show) {
        showIcons = show;
        invalidate();
    }

    /** Centres a new sticker and scales it to half of the view's shorter side. */
    private void place(Sticker sticker) {
        float scale = Math.min(getWidth(), getHeight()) / 2f
                / Math.max(sticker.getWidth(), sticker.getHeight());
        sticker.getMatrix().setScale(scale, scale);
        sticker.getMatrix().postTranslate((getWidth() - sticker.getWidth() * scale) / 2f,
                (getHeight() - sticker.getHeight() * scale) / 2f);
        sticker.placed = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            if (!sticker.placed) {
                if (getWidth() == 0 || getHeight() == 0) continue;
                place(sticker);
            }
            canvas.save();
            canvas.concat(sticker.getMatrix());
            sticker.draw(canvas);
            canvas.restore();
        }
        if (showIcons && current != null && current.placed) {
            float[] c = current.getMappedCorners();
            canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint);
            canvas.drawLine(c[2], c[3], c[6], c[7], borderPaint);
            canvas.drawLine(c[6], c[7], c[4], c[5], borderPaint);
            canvas.drawLine(c[4], c[5], c[0], c[1], borderPaint);
            drawIcon(canvas, c[0], c[1], true);
            drawIcon(canvas, c[6], c[7], false);
        }
    }

    /** A round icon: a cross (delete) or a diagonal double arrow (scale/turn). */
    private void drawIcon(Canvas canvas, float x, float y, boolean delete) {
        iconPaint.setStyle(Paint.Style.FILL);
        iconPaint.setColor(delete ? Color.rgb(0xE5, 0x39, 0x35) : Color.rgb(0x1E, 0x88, 0xE5));
        canvas.drawCircle(x, y, iconRadius, iconPaint);
        iconPaint.setColor(Color.WHITE);
        float d = iconRadius / 2f;
        canvas.drawLine(x - d, y - d, x + d, y + d, iconPaint);
        if (delete) {
            canvas.drawLine(x - d, y + d, x + d, y - d, iconPaint);
        } else {
            canvas.drawLine(x + d, y + d, x + d / 3, y + d, iconPaint);
            canvas.drawLine(x + d, y + d, x + d, y + d / 3, iconPaint);
            canvas.drawLine(x - d, y - d, x - d / 3, y - d, iconPaint);
            canvas.drawLine(x - d, y - d, x - d, y - d / 3, iconPaint);
        }
    }

    private boolean onIcon(float x, float y, float iconX, float iconY) {
        float dx = x - iconX, dy = y - iconY;
        return dx * dx + dy * dy <= 4 * iconRadius * iconRadius;
    }

    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Sticker s = stickers.get(i);
            if (s.placed && s.contains(x, y)) return s;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) return mode != NONE;
        float x = ev.getX(), y = ev.getY();
        if (showIcons && current != null) {
            float[] c = current.getMappedCorners();
            if (onIcon(x, y, c[0], c[1]) || onIcon(x, y, c[6], c[7])) return true;
        }
        return findSticker(x, y) != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = NONE;
                if (showIcons && current != null) {
                    float[] c = current.getMappedCorners();
                    if (onIcon(x, y, c[0], c[1])) {
                        mode = ICON_DELETE;
                    } else if (onIcon(x, y, c[6], c[7])) {
                        mode = ICON_ZOOM;
                        float[] m = current.getMappedCenter();
                        lastDistance = distance(m[0], m[1], x, y);
                        lastAngle = angle(m[0], m[1], x, y);
                    }
                }
                if (mode == NONE) {
                    current = findSticker(x, y);
                    if (current != null) {
                        stickers.remove(current);
                        stickers.add(current);
                        mode = DRAG;
                    }
                }
                lastX = x;
                lastY = y;
                invalidate();
                return mode != NONE;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (current != null && ev.getPointerCount() >= 2) {
                    mode = PINCH;
                    lastDistance = distance(ev.getX(0), ev.getY(0), ev.getX(1), ev.getY(1));
                    lastAngle = angle(ev.getX(0), ev.getY(0), ev.getX(1), ev.getY(1));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current == null) return false;
                if (mode == DRAG) {
                    current.getMatrix().postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else if (mode == PINCH && ev.getPointerCount() >= 2) {
                    float x0 = ev.getX(0), y0 = ev.getY(0), x1 = ev.getX(1), y1 = ev.getY(1);
                    scaleAndTurn(distance(x0, y0, x1, y1), angle(x0, y0, x1, y1),
                            (x0 + x1) / 2f, (y0 + y1) / 2f);
                } else if (mode == ICON_ZOOM) {
                    float[] m = current.getMappedCenter();
                    scaleAndTurn(distance(m[0], m[1], x, y), angle(m[0], m[1], x, y), m[0], m[1]);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == PINCH) mode = NONE;
                return true;
            case MotionEvent.ACTION_UP:
                if (mode == ICON_DELETE && current != null) {
                    float[] c = current.getMappedCorners();
                    if (onIcon(x, y, c[0], c[1])) {
                        stickers.remove(current);
                        current = null;
                    }
                }
                mode = NONE;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void scaleAndTurn(float newDistance, float newAngle, float px, float py) {
        if (lastDistance > 0 && newDistance > 0) {
            float scale = newDistance / lastDistance;
            current.getMatrix().postScale(scale, scale, px, py);
        }
        current.getMatrix().postRotate(newAngle - lastAngle, px, py);
        lastDistance = newDistance;
        lastAngle = newAngle;
    }

    private static float distance(float x0, float y0, float x1, float y1) {
        return (float) Math.hypot(x1 - x0, y1 - y0);
    }

    private static float angle(float x0, float y0, float x1, float y1) {
        return (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
    }
}
