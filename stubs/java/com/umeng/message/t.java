package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push registration store (no registry serves the push SDK; the service
 * is not rebuilt). c gives the device token g made, or null before the agent was enabled.
 */
public class t {

  public static String c(Context context) {
    return context.getSharedPreferences(g.PREFS, Context.MODE_PRIVATE)
        .getString(g.DEVICE_TOKEN, null);
  }
}
