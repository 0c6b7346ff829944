package com.talridex.zerobuyphone.app;

import android.content.Context;

import com.cmsc.zerobuyphone.R;
import com.umeng.a.a_2;
import com.umeng.a.b_2;

/**
 * Holds the Umeng app key and channel read from resources. Both getters return null until init has
 * run.
 */
public class AppConfig {

  private String umengAppKey;
  private String umengChannel;

  AppConfig() {
  }

  /**
   * The JVM creates INSTANCE once, on the first getInstance call.
   */
  private static class LazyHolder {
    static final AppConfig INSTANCE = new AppConfig();
  }

  public static AppConfig getInstance() {
    return LazyHolder.INSTANCE;
  }

  public String getUmengAppKey() {
    return umengAppKey;
  }

  public String getUmengChannel() {
    return umengChannel;
  }

  public boolean isUmengEnabled() {
    // An empty or null key disables every Umeng call here and in ExceptionHandler.
    return umengAppKey != null && !umengAppKey.isEmpty();
  }

  public void init(Context context) {
    umengAppKey = context.getString(R.string.umeng_app_key);
    umengChannel = context.getString(R.string.umeng_channel_id);
    if (isUmengEnabled()) {
      b_2.a(true);
      b_2.c(context);
      a_2.a(umengAppKey);
      a_2.b(umengChannel);
    }
  }
}
