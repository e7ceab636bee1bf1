package com.cherish.basekit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

/**
 * A RadioButton drawn as a tab: no check mark, centred text, and a short bar in the current text
 * colour under the text while it is checked. Meant for a RadioGroup of tabs.
 */
public class TabRadioButton extends RadioButton {

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float indicatorHeight;

    public TabRadioButton(Context context) {
        this(context, null);
    }

    public TabRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        indicatorHeight = 2 * density;
        setButtonDrawable(null);
        setBackground(null);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * density);
        setPadding(padding, 0, padding, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isChecked()) {
            return;
        }
        float textWidth = getPaint().measureText(getText().toString());
        float width = Math.min(getWidth(), textWidth);
        float left = (getWidth() - width) / 2f;
        indicatorPaint.setColor(getCurrentTextColor());
        canvas.drawRect(left, getHeight() - indicatorHeight, left + width, getHeight(), indicatorPaint);
    }
}
