package com.talridex.zerobuyphone.commoncontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载框中的旋转进度圈。A grey ring with a short arc running round it while spinning.
 */
public class ProgressWheel extends View {
    /**
     * Read directly by LoadingDialog to avoid starting or stopping twice.
     */
    public boolean isSpinning = false;
    // 弧线起始角度
    private int progress = 0;
    private Paint rimPaint;
    private Paint barPaint;
    private RectF circleBounds = new RectF();

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        rimPaint = new Paint();
        rimPaint.setAntiAlias(true);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(Color.parseColor("#666666"));
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setColor(Color.parseColor("#FF5A54"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring fills the smaller side of the view, its stroke a tenth of that side.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        rimPaint.setStrokeWidth(stroke);
        barPaint.setStrokeWidth(stroke);
        circleBounds.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        circleBounds.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
        canvas.drawArc(circleBounds, 0, 360, false, rimPaint);
        if (isSpinning) {
            canvas.drawArc(circleBounds, progress - 90, 90, false, barPaint);
            // Each frame moves the arc on and asks for the next frame, so it turns only while
            // the wheel is drawn.
            progress = (progress + 10) % 360;
            invalidate();
        }
    }

    /**
     * 开始旋转
     */
    public void spin() {
        isSpinning = true;
        invalidate();
    }

    /**
     * 停止旋转; the ring stays without the arc.
     */
    public void stopSpinning() {
        isSpinning = false;
        progress = 0;
        invalidate();
    }
}
