package com.umeng.analytics;

import android.util.Log;

/**
 * Stand-in for the Umeng analytics settings (no registry serves them; the service is not
 * rebuilt). The app key and channel only go to the Android log.
 */
public class AnalyticsConfig {

  /** App key. */
  public static void setAppkey(String appKey) {
    Log.d("UmengAnalytics", "app key " + appKey);
  }

  /** Channel. */
  public static void setChannel(String channel) {
    Log.d("UmengAnalytics", "channel " + channel);
  }
}
