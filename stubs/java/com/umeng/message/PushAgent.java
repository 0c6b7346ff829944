package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the Umeng push agent (no registry serves the push SDK; the service is not
 * rebuilt). One agent per application: it keeps the click handler, and enabling it makes a device
 * token once and keeps it in the preferences that UmengRegistrar reads. Messages arrive as
 * broadcasts to MessageReceiver, which hands them to the click handler.
 */
public class PushAgent {
  static final String PREFS = "umeng_push_stub";
  static final String DEVICE_TOKEN = "deviceToken";
  private static PushAgent instance;
  private final Context context;
  UmengNotificationClickHandler handler;

  private PushAgent(Context context) {
    this.context = context;
  }

  public static synchronized PushAgent getInstance(Context context) {
    if (instance == null || instance.context != context.getApplicationContext()) {
      instance = new PushAgent(context.getApplicationContext());
    }
    return instance;
  }

  /** The app starts. */
  public void onAppStart() {
    Log.d("UmengPush", "app start");
  }

  /** App key and secret. */
  public void setAppkeyAndSecret(String appKey, String secret) {
    Log.d("UmengPush", "app key " + appKey);
  }

  /** Message channel. */
  public void setMessageChannel(String channel) {
    Log.d("UmengPush", "channel " + channel);
  }

  /** Enables the push service: the device token is made here, once. */
  public void enable() {
    SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    if (prefs.getString(DEVICE_TOKEN, null) == null) {
      prefs.edit().putString(DEVICE_TOKEN, UUID.randomUUID().toString().replace("-", ""))
          .commit();
    }
  }

  /** The handler that gets the messages. */
  public void setNotificationClickHandler(UmengNotificationClickHandler clickHandler) {
    handler = clickHandler;
  }
}
