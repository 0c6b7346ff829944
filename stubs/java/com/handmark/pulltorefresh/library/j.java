package com.handmark.pulltorefresh.library;

import android.widget.AbsListView;

/**
 * Stand-in for the pull-to-refresh library's two-way refresh listener (no registry serves the
 * library as a plain jar). e calls it when its view is pulled down at the top or up past the end.
 */
public interface j<T extends AbsListView> {
  void onPullDownToRefresh(e<T> refreshView);

  void onPullUpToRefresh(e<T> refreshView);
}
