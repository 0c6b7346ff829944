package com.umeng.b.a;

import android.util.Log;

/**
 * Stand-in for the Umeng SDK's log helper (no registry serves it): writes to the Android log.
 */
public class b_2 {

  /** Debug message. */
  public static void d(String tag, String message) {
    Log.d(tag, String.valueOf(message));
  }
}
