/*
 * Lazily created singleton that holds the Umeng analytics app key and channel read from string
 * resources. init must run before the getters return values, and AppContext.onCreate calls it at
 * startup. isUmengEnabled gates the analytics setup here and the error reporting in
 * ExceptionHandler.
 */
package com.talridex.zerobuyphone.app;

import android.content.Context;

import com.cmsc.zerobuyphone.R;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

public class AppConfig {

  private String umengAppKey;
  private String umengChannel;

  AppConfig() {
  }

  /**
   * The holder class is loaded only on the first getInstance call, so the instance is created
   * then, and class initialization makes creation happen once.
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
    return umengAppKey != null && !umengAppKey.isEmpty();
  }

  public void init(Context context) {
    umengAppKey = context.getString(R.string.umeng_app_key);
    umengChannel = context.getString(R.string.umeng_channel_id);
    // A null or empty key skips all analytics setup, and isUmengEnabled returns false afterwards
    // as well.
    if (isUmengEnabled()) {
      MobclickAgent.setDebugMode(true);
      MobclickAgent.updateOnlineConfig(context);
      AnalyticsConfig.setAppkey(umengAppKey);
      AnalyticsConfig.setChannel(umengChannel);
    }
  }
}
