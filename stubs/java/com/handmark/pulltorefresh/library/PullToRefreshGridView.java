package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * Stand-in for the pull-to-refresh library's grid view (no registry serves the library as a plain
 * jar): PullToRefreshBase around a GridView, which takes the grid attributes of the layout tag
 * (numColumns and the like).
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

  public PullToRefreshGridView(Context context, AttributeSet attrs) {
    super(context, attrs, newGrid(context, attrs));
  }

  private static GridView newGrid(Context context, AttributeSet attrs) {
    GridView grid = new GridView(context, attrs);
    // The tag's id stays on this view alone.
    grid.setId(View.NO_ID);
    return grid;
  }
}
