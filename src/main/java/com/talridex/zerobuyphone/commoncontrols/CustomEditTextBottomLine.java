package com.talridex.zerobuyphone.commoncontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 输入框下方的横线。Draws one line along its own bottom edge; the input components place it under
 * their edit field and recolour it on focus.
 */
public class CustomEditTextBottomLine extends View {
    // 横线颜色的资源id，0表示使用默认的灰色
    private int borderColor = 0;
    private Paint mPaint;

    public CustomEditTextBottomLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Same grey as InputEditText's border while no colour resource is set.
        mPaint.setColor(borderColor != 0 ? getResources().getColor(borderColor)
                : Color.parseColor("#BEBEBE"));
        // A line 3 pixels thick on the bottom edge, or the whole view if it is thinner.
        int h = getHeight();
        canvas.drawRect(0, Math.max(0, h - 3), getWidth(), h, mPaint);
    }

    /**
     * Returns the colour resource id last set, or 0 for the default grey.
     */
    public int getBorderColor() {
        return borderColor;
    }

    /**
     * @param colorId 颜色的资源id (R.color.x); 0 gives the default grey. The new colour appears at
     *                the next draw, so callers invalidate afterwards.
     */
    public void setBorderColor(int colorId) {
        borderColor = colorId;
    }
}
