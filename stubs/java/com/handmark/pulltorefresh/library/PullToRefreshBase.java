package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * Stand-in for the pull-to-refresh library's base view (no registry serves the library as a
 * plain jar). It holds one list view; a finger drag down while the list shows its top calls
 * onPullDownToRefresh, a drag up while it shows its end calls onPullUpToRefresh, once per drag.
 * A pull-up starts a refresh that lasts until onRefreshComplete(); no pull is reported meanwhile.
 * A pull-down only reports (its listener may load nothing and never call onRefreshComplete()).
 * No header, footer or animation.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {
  private final T refreshableView;
  private final int touchSlop;
  private OnRefreshListener2<T> listener;
  private boolean refreshing;
  private boolean pulled;
  private float startY;

  protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
    super(context, attrs);
    this.refreshableView = refreshableView;
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT));
  }

  /** The view inside. */
  public T getRefreshableView() {
    return refreshableView;
  }

  public void setOnRefreshListener(OnRefreshListener2<T> listener) {
    this.listener = listener;
  }

  /** Ends the running refresh, so the next pull starts another. */
  public void onRefreshComplete() {
    refreshing = false;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    float y = ev.getY();
    int action = ev.getActionMasked();
    if (action == MotionEvent.ACTION_DOWN) {
      startY = y;
      pulled = false;
    } else if ((action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)
        && !refreshing && !pulled && listener != null) {
      boolean atTop = isAtTop();
      boolean atEnd = isAtEnd();
      // A pull is measured from where the list last reached its top or end.
      if (!atTop && !atEnd) {
        startY = y;
      } else if (atTop && y - startY > touchSlop) {
        pulled = true;
        listener.onPullDownToRefresh(this);
      } else if (atEnd && startY - y > touchSlop) {
        pulled = true;
        refreshing = true;
        listener.onPullUpToRefresh(this);
      }
    }
    return super.dispatchTouchEvent(ev);
  }

  private boolean isAtTop() {
    T v = refreshableView;
    return v.getChildCount() == 0
        || (v.getFirstVisiblePosition() == 0 && v.getChildAt(0).getTop() >= v.getPaddingTop());
  }

  private boolean isAtEnd() {
    T v = refreshableView;
    int count = v.getChildCount();
    return count == 0
        || (v.getLastVisiblePosition() == v.getCount() - 1
            && v.getChildAt(count - 1).getBottom() <= v.getHeight() - v.getPaddingBottom());
  }

  /**
   * The library's two-way refresh listener. PullToRefreshBase calls it when its view is pulled
   * down at the top or up past the end.
   */
  public interface OnRefreshListener2<T extends AbsListView> {
    void onPullDownToRefresh(PullToRefreshBase<T> refreshView);

    void onPullUpToRefresh(PullToRefreshBase<T> refreshView);
  }
}
