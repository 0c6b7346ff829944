package com.talridex.zerobuyphone.commoncontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 上下滑动切换的布局。Each child fills one screen, one below the other; a drag or fling snaps to
 * the neighbouring screen, and every change of screen is reported to OnViewChangeListener.
 * Only an upward drag (towards the next screen) is taken from the children, so a scrolling child
 * on a later screen, such as the detail web view, keeps its own downward drags; the page goes
 * back with snapToScreen.
 */
public class VerticalScrollLayout extends ViewGroup {
    // 快速滑动切换的速度，单位像素/秒
    private static final int SNAP_VELOCITY = 600;
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mCurScreen = 0;
    private int mTouchSlop;
    private float mLastMotionY;
    private float mDownX;
    private float mDownY;
    private boolean mIsBeingDragged = false;
    private OnViewChangeListener mOnViewChangeListener;

    public VerticalScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, i * height, r - l, (i + 1) * height);
        }
        // Keeps the current screen in place after a size change.
        if (mScroller.isFinished()) {
            scrollTo(0, mCurScreen * height);
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mLastMotionY = mDownY;
            mIsBeingDragged = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // Takes the gesture once it has moved up past the slop, more up than sideways, and a
            // next screen exists.
            float dy = mDownY - ev.getY();
            if (dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX)
                    && mCurScreen < getChildCount() - 1) {
                startDrag(ev.getY());
            }
            break;
        default:
            break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = y;
            mLastMotionY = y;
            mIsBeingDragged = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mIsBeingDragged && Math.abs(y - mDownY) > mTouchSlop) {
                startDrag(y);
            }
            if (mIsBeingDragged) {
                int deltaY = (int) (mLastMotionY - y);
                mLastMotionY = y;
                // 不能拖出第一屏和最后一屏
                int maxY = Math.max(0, (getChildCount() - 1) * getHeight());
                scrollTo(0, Math.max(0, Math.min(maxY, getScrollY() + deltaY)));
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mIsBeingDragged) {
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocityY = (int) mVelocityTracker.getYVelocity();
                if (velocityY > SNAP_VELOCITY && mCurScreen > 0) {
                    snapToScreen(mCurScreen - 1);
                } else if (velocityY < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
                    snapToScreen(mCurScreen + 1);
                } else {
                    snapToDestination();
                }
            } else {
                // 没有拖动时作为点击处理
                performClick();
            }
            endTouch();
            break;
        case MotionEvent.ACTION_CANCEL:
            if (mIsBeingDragged) {
                snapToDestination();
            }
            endTouch();
            break;
        default:
            break;
        }
        return true;
    }

    private void startDrag(float y) {
        mIsBeingDragged = true;
        mLastMotionY = y;
        // A running snap stops where it is and the finger takes over from there.
        mScroller.forceFinished(true);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void endTouch() {
        mIsBeingDragged = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * 滑到离当前位置最近的一屏
     */
    private void snapToDestination() {
        int height = getHeight();
        if (height > 0) {
            snapToScreen((getScrollY() + height / 2) / height);
        }
    }

    /**
     * 滑动到指定的一屏. The listener hears of the new screen at once, while the scroll runs on.
     */
    public void snapToScreen(int whichScreen) {
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int delta = whichScreen * getHeight() - getScrollY();
        if (delta != 0) {
            mScroller.startScroll(0, getScrollY(), 0, delta);
            invalidate();
        }
        if (whichScreen != mCurScreen) {
            mCurScreen = whichScreen;
            if (mOnViewChangeListener != null) {
                mOnViewChangeListener.OnViewChange(mCurScreen);
            }
        }
    }

    public void SetOnViewChangeListener(OnViewChangeListener listener) {
        mOnViewChangeListener = listener;
    }
}
