/*
 * Base for plain activities. On create it drops the window title and tells the push agent the app
 * has started. It reports pause and resume to MobclickAgent only while AppConfig enables
 * analytics.
 */
package com.talridex.zerobuyphone;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.talridex.zerobuyphone.app.AppConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 基础activity类（所有其他class如非fragment需继承此activity） 处理与友盟相关的事宜
 */
public abstract class BaseActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Subclasses must call setContentView only after super.onCreate, because the framework rejects
    // a feature request made after content is added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    PushAgent.getInstance(this).onAppStart();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (AppConfig.getInstance().isUmengEnabled()) {
      MobclickAgent.onPause(this);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (AppConfig.getInstance().isUmengEnabled()) {
      MobclickAgent.onResume(this);
    }
  }

}
