package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push registration store (no registry serves the push SDK; the service
 * is not rebuilt). getRegistrationId gives the device token PushAgent made, or null before the
 * agent was enabled.
 */
public class UmengRegistrar {

  public static String getRegistrationId(Context context) {
    return context.getSharedPreferences(PushAgent.PREFS, Context.MODE_PRIVATE)
        .getString(PushAgent.DEVICE_TOKEN, null);
  }
}
