package com.jeremyfeinstein.slidingmenu.lib;

/**
 * Stand-in for the sliding menu library's "menu closed" listener (no registry serves the library
 * as a plain jar). SlidingMenu calls it when the menu closes.
 */
public interface i {
  void onClosed();
}
