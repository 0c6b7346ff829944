package com.talridex.zerobuyphone.commoncontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 还款进度圆环。A grey ring with a coloured arc from the top, clockwise, over the paid share of the
 * periods (360 degrees for the whole term).
 */
public class CircleSeekBar extends View {
    // 已还款部分对应的角度
    private int circular = 0;
    // 当前画出的角度，动画中从0增加到circular
    private float sweep = 0;
    private Paint ringPaint;
    private Paint barPaint;
    private RectF bounds = new RectF();

    public CircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.parseColor("#DDDDDD"));
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setColor(Color.parseColor("#FF5A54"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring fills the smaller side of the view, its stroke a twelfth of that side.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        ringPaint.setStrokeWidth(stroke);
        barPaint.setStrokeWidth(stroke);
        bounds.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        bounds.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
        canvas.drawArc(bounds, 0, 360, false, ringPaint);
        canvas.drawArc(bounds, -90, sweep, false, barPaint);
    }

    /**
     * 设置进度角度
     * @param degrees 0 to 360; shown at once, or grown from 0 by barAnimation
     */
    public void setCircular(int degrees) {
        circular = degrees;
        sweep = degrees;
        invalidate();
    }

    /**
     * 进度动画: the arc grows from 0 to the angle given to setCircular in one second.
     */
    public void barAnimation() {
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                sweep = circular * interpolatedTime;
                invalidate();
            }
        };
        animation.setDuration(1000);
        sweep = 0;
        startAnimation(animation);
    }
}
