package com.umeng.common;

/**
 * Stand-in for the Umeng SDK's log helper (no registry serves it): writes to the Android log.
 */
public class Log {

  /** Debug message. */
  public static void d(String tag, String message) {
    android.util.Log.d(tag, String.valueOf(message));
  }
}
