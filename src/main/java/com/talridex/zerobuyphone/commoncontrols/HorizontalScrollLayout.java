/*
 * Lays children out as full-width pages side by side and moves between them by drag, fling or
 * call. The two touch handlers share the drag state: once the finger passes the slop, startDrag
 * claims the gesture, onTouchEvent moves the scroll position with the finger, and on release the
 * fling speed or the nearest page picks the target. snapToScreen then starts a Scroller animation
 * that computeScroll plays out frame by frame, and records mCurScreen, which onLayout uses to
 * place the scroll whenever no animation is running.
 */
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
 * 左右滑动切换的布局。Each child fills one screen, side by side; a drag or fling snaps to the
 * neighbouring screen, and every change of screen is reported to OnViewChangeListener. A tap
 * without a drag goes to the layout's click listener.
 */
public class HorizontalScrollLayout extends ViewGroup {
    // 快速滑动切换的速度，单位像素/秒
    private static final int SNAP_VELOCITY = 600;
    /**
     * Runs the snap animation; onLayout leaves the scroll position alone while it is unfinished.
     */
    private Scroller mScroller;
    /**
     * Obtained on the first touch event of a gesture and recycled in endTouch, so each gesture
     * measures its own speed.
     */
    private VelocityTracker mVelocityTracker;
    /**
     * The page the layout is on or already heading to; snapToScreen sets it before the scroll
     * ends.
     */
    private int mCurScreen = 0;
    private int mTouchSlop;
    private float mLastMotionX;
    /**
     * Where the gesture began; the slop is measured from here, not from the last move.
     */
    private float mDownX;
    private boolean mIsBeingDragged = false;
    private OnViewChangeListener mOnViewChangeListener;

    public HorizontalScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default measuring sizes this view from its specs; each child then gets exactly that
        // size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child i spans i*width to (i+1)*width, e.g. with width 1080 child 2 covers 2160 to
            // 3240, so scrolling to x = i*width shows child i.
            child.layout(i * width, 0, (i + 1) * width, b - t);
        }
        // Keeps the current screen in place after a size change.
        if (mScroller.isFinished()) {
            scrollTo(mCurScreen * width, 0);
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Each frame moves to the scroller's position and asks for another frame until
            // computeScrollOffset reports the end.
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mLastMotionX = mDownX;
            mIsBeingDragged = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // Takes the gesture from the children once it has moved sideways past the slop.
            if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                startDrag(ev.getX());
            }
            break;
        default:
            break;
        }
        // Once this returns true, the child under the finger gets a cancel and the rest of the
        // gesture comes to onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The down event also lands here when no child takes it, so the tracker may start with it.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = x;
            mLastMotionX = x;
            mIsBeingDragged = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mIsBeingDragged && Math.abs(x - mDownX) > mTouchSlop) {
                startDrag(x);
            }
            if (mIsBeingDragged) {
                // Positive when the finger moves left, which scrolls towards the next page.
                int deltaX = (int) (mLastMotionX - x);
                mLastMotionX = x;
                // 不能拖出第一屏和最后一屏
                int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
                // With width 1080 and three children, maxX is 2160, so the scroll stays within 0
                // to 2160.
                scrollTo(Math.max(0, Math.min(maxX, getScrollX() + deltaX)), 0);
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mIsBeingDragged) {
                // Velocity in pixels per second; a positive value is a rightward fling, which goes
                // back a page.
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocityX = (int) mVelocityTracker.getXVelocity();
                if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
                    snapToScreen(mCurScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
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

    private void startDrag(float x) {
        mIsBeingDragged = true;
        mLastMotionX = x;
        // A running snap stops where it is and the finger takes over from there.
        mScroller.forceFinished(true);
        // Keeps an enclosing scroll view from taking the sideways drag.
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
        int width = getWidth();
        if (width > 0) {
            // Rounds to the nearest page: with width 1080, scrollX 1700 gives (1700 + 540) / 1080
            // = 2, while 1500 gives 1.
            snapToScreen((getScrollX() + width / 2) / width);
        }
    }

    /**
     * 滑动到指定的一屏. The listener hears of the new screen at once, while the scroll runs on.
     */
    public void snapToScreen(int whichScreen) {
        // With no children the upper bound is -1, and the outer max turns the result into 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int delta = whichScreen * getWidth() - getScrollX();
        if (delta != 0) {
            mScroller.startScroll(getScrollX(), 0, delta, 0);
            invalidate();
        }
        // A call for the current page only re-centres it; the listener hears nothing.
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
