package com.talridex.zerobuyphone.homepage;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * 首页广告轮播。Shows one adapter view a screen and keeps only the current view and its two
 * neighbours as children. A sideways drag or fling moves to the next or previous view, and once
 * the timer is started it moves on by itself every time span. Each move is reported to the flow
 * indicator.
 */
public class ViewFlow extends ViewGroup {
    // 快速滑动切换的速度，单位像素/秒
    private static final int SNAP_VELOCITY = 600;
    private Adapter mAdapter;
    // 已加载的视图: the views of positions mCurrentAdapterIndex - 1 to + 1, as far as they exist
    private LinkedList<View> mLoadedViews = new LinkedList<View>();
    private int mCurrentAdapterIndex;
    // 当前视图在mLoadedViews中的位置
    private int mCurrentBufferIndex;
    // 广告的实际数量，供指示器使用
    private int mViewCount;
    private FlowIndicator mIndicator;
    private long mTimeSpan = 3000;
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private float mLastMotionX;
    private float mDownX;
    private float mDownY;
    private boolean mIsBeingDragged = false;
    private Handler mHandler = new Handler();

    // 自动轮播: moves on one view each time span, except while the user drags.
    private Runnable mAutoFlowTask = new Runnable() {
        @Override
        public void run() {
            if (!mIsBeingDragged && mAdapter != null) {
                snapToScreen(mCurrentBufferIndex + 1);
            }
            mHandler.postDelayed(this, mTimeSpan);
        }
    };

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Number of real ads (the adapter itself loops); the indicator draws this many dots.
     */
    public void setViewCount(int count) {
        mViewCount = count;
    }

    public int getViewCount() {
        return mViewCount;
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        setSelection(0);
    }

    public void setFlowIndicator(FlowIndicator flowIndicator) {
        mIndicator = flowIndicator;
        mIndicator.setViewFlow(this);
    }

    /**
     * 自动轮播的间隔，单位毫秒
     */
    public void setTimeSpan(long timeSpan) {
        mTimeSpan = timeSpan;
    }

    /**
     * Shows the view of this adapter position at once, without scrolling.
     */
    public void setSelection(int position) {
        mScroller.forceFinished(true);
        removeAllViews();
        mLoadedViews.clear();
        mCurrentAdapterIndex = position;
        for (int i = Math.max(0, position - 1); i <= Math.min(mAdapter.getCount() - 1, position + 1); i++) {
            View view = mAdapter.getView(i, null, this);
            mLoadedViews.addLast(view);
            addView(view);
        }
        mCurrentBufferIndex = Math.min(position, 1);
        scrollTo(mCurrentBufferIndex * getWidth(), 0);
        notifySwitched();
    }

    /**
     * 开始自动轮播; it runs until the view leaves the window.
     */
    public void startAutoFlowTimer() {
        mHandler.removeCallbacks(mAutoFlowTask);
        mHandler.postDelayed(mAutoFlowTask, mTimeSpan);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(mAutoFlowTask);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int height = 0;
        for (View child : mLoadedViews) {
            child.measure(childWidthSpec, heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int childLeft = 0;
        for (View child : mLoadedViews) {
            child.layout(childLeft, 0, childLeft + width, child.getMeasuredHeight());
            childLeft += width;
        }
        if (mScroller.isFinished() && !mIsBeingDragged) {
            scrollTo(mCurrentBufferIndex * width, 0);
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
            mLastMotionX = mDownX;
            mIsBeingDragged = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // A move more sideways than up or down, past the slop, is a swipe; a tap stays with
            // the image and reaches the adapter's click listener.
            float dx = Math.abs(ev.getX() - mDownX);
            if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                startDrag(ev.getX());
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mIsBeingDragged = false;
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
        float x = event.getX();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = x;
            mDownY = event.getY();
            mLastMotionX = x;
            mIsBeingDragged = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mIsBeingDragged && Math.abs(x - mDownX) > mTouchSlop) {
                startDrag(x);
            }
            if (mIsBeingDragged) {
                int deltaX = (int) (mLastMotionX - x);
                mLastMotionX = x;
                int maxX = Math.max(0, (mLoadedViews.size() - 1) * getWidth());
                scrollTo(Math.max(0, Math.min(maxX, getScrollX() + deltaX)), 0);
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mIsBeingDragged) {
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocityX = (int) mVelocityTracker.getXVelocity();
                if (velocityX > SNAP_VELOCITY) {
                    snapToScreen(mCurrentBufferIndex - 1);
                } else if (velocityX < -SNAP_VELOCITY) {
                    snapToScreen(mCurrentBufferIndex + 1);
                } else {
                    snapToDestination();
                }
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
        // A running move stops where it is and the finger takes over from there.
        mScroller.forceFinished(true);
        // Keeps the enclosing scroll view from taking the sideways drag.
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

    private void snapToDestination() {
        int width = getWidth();
        if (width > 0) {
            snapToScreen((getScrollX() + width / 2) / width);
        }
    }

    /**
     * Moves to the loaded view at this buffer index. A move to a neighbour makes it the current
     * view at once: the buffer is refilled around it and the scroll position shifted with it, so
     * nothing jumps on screen, and the scroll then runs on to it.
     */
    private void snapToScreen(int whichScreen) {
        whichScreen = Math.max(0, Math.min(whichScreen, mLoadedViews.size() - 1));
        int shift = whichScreen - mCurrentBufferIndex;
        if (shift != 0) {
            int width = getWidth();
            mCurrentAdapterIndex += shift;
            View recycled = null;
            if (shift > 0) {
                // 去掉最左边的视图，在右边加上新的邻居
                if (mCurrentAdapterIndex - 2 >= 0) {
                    recycled = mLoadedViews.removeFirst();
                    removeView(recycled);
                }
                if (mCurrentAdapterIndex + 1 < mAdapter.getCount()) {
                    View view = mAdapter.getView(mCurrentAdapterIndex + 1, recycled, this);
                    mLoadedViews.addLast(view);
                    addView(view);
                }
            } else {
                // 去掉最右边的视图，在左边加上新的邻居
                if (mCurrentAdapterIndex + 2 < mAdapter.getCount()) {
                    recycled = mLoadedViews.removeLast();
                    removeView(recycled);
                }
                if (mCurrentAdapterIndex - 1 >= 0) {
                    View view = mAdapter.getView(mCurrentAdapterIndex - 1, recycled, this);
                    mLoadedViews.addFirst(view);
                    addView(view);
                }
            }
            int newBufferIndex = Math.min(mCurrentAdapterIndex, 1);
            scrollTo(getScrollX() - (whichScreen - newBufferIndex) * width, 0);
            mCurrentBufferIndex = newBufferIndex;
            notifySwitched();
        }
        int delta = mCurrentBufferIndex * getWidth() - getScrollX();
        if (delta != 0) {
            mScroller.startScroll(getScrollX(), 0, delta, 0, 500);
            invalidate();
        }
    }

    private void notifySwitched() {
        if (mIndicator != null) {
            mIndicator.onSwitched(mLoadedViews.get(mCurrentBufferIndex), mCurrentAdapterIndex);
        }
    }

    /**
     * 视图切换监听; position is the adapter position of the new current view.
     */
    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }
}
