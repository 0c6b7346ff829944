package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the sliding menu library's SlidingMenu (no registry serves the library as a plain
 * jar). Only the members the app calls: a menu layout lies behind the activity's content; showing
 * the menu makes it visible and slides the content right, so that the behind offset of the content
 * stays in view. No dragging, shadow, fade or animation.
 */
public class SlidingMenu extends FrameLayout {
  /** Touch mode above the content: a drag from the margin opens the menu. */
  public static final int TOUCHMODE_MARGIN = 0;
  /** Touch mode above the content: a drag anywhere opens the menu. */
  public static final int TOUCHMODE_FULLSCREEN = 1;
  /** Slide style of attachToActivity: the content alone slides. */
  public static final int SLIDING_CONTENT = 1;

  /**
   * Stand-in for the sliding menu library's "menu opened" listener (no registry serves the library
   * as a plain jar). SlidingMenu calls it when the menu opens.
   */
  public interface OnOpenListener {
    void onOpen();
  }

  /**
   * Stand-in for the sliding menu library's "menu closed" listener (no registry serves the library
   * as a plain jar). SlidingMenu calls it when the menu closes.
   */
  public interface OnClosedListener {
    void onClosed();
  }

  private View menu;
  private View content;
  private int behindOffset;
  private boolean menuShowing;
  private OnOpenListener openListener;
  private OnClosedListener closedListener;

  public SlidingMenu(Context context) {
    super(context);
  }

  /** Touch mode above the content; the stand-in has no dragging, so it is not used. */
  public void setTouchModeAbove(int touchModeAbove) {
  }

  /** Shadow width resource; the stand-in draws no shadow. */
  public void setShadowWidthRes(int shadowWidthRes) {
  }

  /** Shadow drawable resource; the stand-in draws no shadow. */
  public void setShadowDrawable(int shadowDrawableRes) {
  }

  /** Width of the content left in view while the menu shows, as a dimension resource. */
  public void setBehindOffsetRes(int behindOffsetRes) {
    behindOffset = getResources().getDimensionPixelSize(behindOffsetRes);
  }

  /** Fade degree of the menu; the stand-in does not fade. */
  public void setFadeDegree(float fadeDegree) {
  }

  /**
   * Moves the activity's content view into this container and puts the container in its place.
   * The slide style is not used: the content alone slides.
   */
  public void attachToActivity(Activity activity, int slideStyle) {
    ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
    content = contentParent.getChildAt(0);
    contentParent.removeView(content);
    addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
  }

  /**
   * Inflates the menu layout behind the content. While hidden it is INVISIBLE, not GONE, so it
   * keeps its layout (the listeners read its list rows) but takes no touches.
   */
  public void setMenu(int menuLayoutRes) {
    if (menu != null) {
      removeView(menu);
    }
    menu = LayoutInflater.from(getContext()).inflate(menuLayoutRes, this, false);
    menu.setVisibility(menuShowing ? View.VISIBLE : View.INVISIBLE);
    addView(menu, 0);
  }

  public void setOnOpenListener(OnOpenListener listener) {
    openListener = listener;
  }

  public void setOnClosedListener(OnClosedListener listener) {
    closedListener = listener;
  }

  /** Shows the menu. */
  public void showMenu() {
    if (menuShowing) {
      return;
    }
    menuShowing = true;
    if (menu != null) {
      menu.setVisibility(View.VISIBLE);
    }
    if (content != null) {
      content.setTranslationX(Math.max(getWidth() - behindOffset, 0));
    }
    if (openListener != null) {
      openListener.onOpen();
    }
  }

  /** Shows the content and hides the menu. */
  public void showContent() {
    if (!menuShowing) {
      return;
    }
    menuShowing = false;
    if (content != null) {
      content.setTranslationX(0);
    }
    if (menu != null) {
      menu.setVisibility(View.INVISIBLE);
    }
    if (closedListener != null) {
      closedListener.onClosed();
    }
  }

  /**
   * Toggles the menu. The app calls it only while the menu shows, to close it; the stand-in closes
   * a showing menu and leaves a hidden one hidden.
   */
  public void toggle() {
    showContent();
  }

  /** Whether the menu shows. */
  public boolean isMenuShowing() {
    return menuShowing;
  }
}
