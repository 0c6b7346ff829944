/*
 * A ScrollView that stops intercepting a gesture once its movement from the touch-down point is
 * more horizontal than vertical, leaving that gesture to child views. All other events get the
 * normal ScrollView handling.
 */
package com.talridex.zerobuyphone.homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class HomePageScrollView extends ScrollView {
    private float downX, downY;

    public HomePageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Offsets are measured from the ACTION_DOWN point, not the last move, so the test
                // covers the whole gesture so far; equal offsets count as vertical.
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // let horizontal moves through to the children
                if (Math.abs(dx) > Math.abs(dy)) {
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Only delegates and adds no behavior.
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
