package com.umeng.a;

import android.util.Log;

/**
 * Stand-in for the Umeng analytics settings (no registry serves them; the service is not
 * rebuilt). The app key and channel only go to the Android log.
 */
public class a_2 {

  /** App key. */
  public static void a(String appKey) {
    Log.d("UmengAnalytics", "app key " + appKey);
  }

  /** Channel. */
  public static void b(String channel) {
    Log.d("UmengAnalytics", "channel " + channel);
  }
}
