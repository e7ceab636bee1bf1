/*
 * Draws only three pulsing gray dots and ignores the AttributeSet. XML attributes such as the
 * indicator name and colour have no effect, unlike in the library's view, which reads them and
 * also offers setters for the indicator.
 */
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A loading indicator: three dots that grow and shrink one after another, drawn while the view
 * is shown. smoothToShow fades it in, smoothToHide fades it out and then hides it (GONE).
 */
public class AVLoadingIndicatorView extends View {

    private static final long PERIOD_MS = 900;
    private static final long FADE_MS = 300;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.GRAY);
    }

    public void smoothToShow() {
        animate().cancel();
        if (getVisibility() != VISIBLE) {
            setAlpha(0f);
            setVisibility(VISIBLE);
        }
        animate().alpha(1f).setDuration(FADE_MS).start();
        invalidate();
    }

    public void smoothToHide() {
        animate().cancel();
        animate().alpha(0f).setDuration(FADE_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
                setAlpha(1f);
            }
        }).start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (45 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float maxRadius = Math.min(w / 6f, h / 2f);
        float cy = getPaddingTop() + h / 2f;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < 3; i++) {
            float phase = ((now + i * PERIOD_MS / 3) % PERIOD_MS) / (float) PERIOD_MS;
            float scale = 0.4f + 0.6f * (float) Math.abs(Math.sin(Math.PI * phase));
            float cx = getPaddingLeft() + w / 6f * (2 * i + 1);
            canvas.drawCircle(cx, cy, maxRadius * 0.8f * scale, paint);
        }
        if (getVisibility() == VISIBLE) postInvalidateOnAnimation();
    }
}
