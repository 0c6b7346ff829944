package com.talridex.zerobuyphone.homepage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 广告轮播的圆点指示器。Draws one dot per ad of its ViewFlow in a centred row; the dot of the ad
 * on screen is white, the others grey.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {
    private ViewFlow mViewFlow;
    // 当前广告的序号 (0 is the default ad)
    private int mCurrent = 0;
    private float mRadius;
    private Paint mActivePaint;
    private Paint mInactivePaint;

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 4 * getResources().getDisplayMetrics().density;
        mActivePaint = new Paint();
        mActivePaint.setAntiAlias(true);
        mActivePaint.setColor(Color.WHITE);
        mInactivePaint = new Paint();
        mInactivePaint.setAntiAlias(true);
        mInactivePaint.setColor(Color.parseColor("#888888"));
    }

    @Override
    public void setViewFlow(ViewFlow view) {
        mViewFlow = view;
        requestLayout();
        invalidate();
    }

    /**
     * position is the ViewFlow's adapter position, which loops over the ads.
     */
    @Override
    public void onSwitched(View view, int position) {
        int count = getCount();
        mCurrent = count > 0 ? position % count : 0;
        invalidate();
    }

    /**
     * The dots move only when the ViewFlow switches, not while it scrolls.
     */
    @Override
    public void onScrolled(int h, int v, int oldH, int oldV) {
    }

    private int getCount() {
        return mViewFlow == null ? 0 : mViewFlow.getViewCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A dot and a dot's width of space for each ad, plus the padding.
        int count = getCount();
        int width = (int) (count * 4 * mRadius) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        float rowWidth = count * 4 * mRadius - 2 * mRadius;
        float x = (getWidth() - rowWidth) / 2 + mRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * 4 * mRadius, y, mRadius,
                    i == mCurrent ? mActivePaint : mInactivePaint);
        }
    }
}
