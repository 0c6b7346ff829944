/*
 * Draws a horizontal dashed line across the view's full width, vertically centred, with dashes and
 * gaps of equal length. onSizeChanged records the size, sets the stroke to the view's height and
 * requests a redraw, which onDraw carries out.
 */
package com.talridex.zerobuyphone.login;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cmsc.zerobuyphone.R;

/**
 * 以虚线形式绘制一条水平线的视图
 */
public class DotView extends View {
    private int width;
    private int height;
    private Paint paint;
    private int dash;

    public DotView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DotView(final Context context) {
        super(context);
        init(context);
    }

    private void init(final Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(context.getResources().getColor(R.color.dot_color));
        float density = context.getResources().getDisplayMetrics().density;
        // Six density-independent pixels rounded to the nearest pixel; at density 2.0 this gives
        // (int)12.5 = 12.
        dash = (int)(density * 6 + 0.5f);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Views 10 pixels wide or narrower draw nothing.
        if (width > 10) {
            int last = 0;
            // Steps by one dash plus one equal gap; with width 50 and dash 12, segments start at
            // 0, 24 and 48, the last running past the right edge.
            while (last < width) {
                canvas.drawLine(last, height / 2f, last + dash, height / 2f, paint);
                last = last + 2 * dash;
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(final int newWidth, final int newHeight, final int oldWidth, final int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        width = newWidth;
        height = newHeight;
        // The stroke equals the view height, so the centred line fills the view vertically.
        paint.setStrokeWidth(height);
        postInvalidate();
    }
}
