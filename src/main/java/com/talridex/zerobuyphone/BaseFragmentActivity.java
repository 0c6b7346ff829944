package com.talridex.zerobuyphone;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.app.AppConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 基础fragmentActivity类（所有其他class如fragment activity需继承此activity） 注册友盟推送服务
 */
public class BaseFragmentActivity extends
    FragmentActivity {

  private PushAgent mPushAgent;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mPushAgent = PushAgent.getInstance(this);
    // Key and channel are read from string resources and set on the agent before
    // mPushAgent.enable() runs, on every onCreate including recreation.
    mPushAgent.setAppkeyAndSecret(getString(R.string.umeng_app_key), "");
    mPushAgent.setMessageChannel(getString(R.string.umeng_channel_id));
    mPushAgent.enable();
    PushAgent.getInstance(this).onAppStart();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Runs only while Umeng is enabled in AppConfig.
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
