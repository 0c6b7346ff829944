package com.jeremyfeinstein.slidingmenu.lib;

/**
 * Stand-in for the sliding menu library's "menu opened" listener (no registry serves the library
 * as a plain jar). SlidingMenu calls it when the menu opens.
 */
public interface j {
  void onOpen();
}
