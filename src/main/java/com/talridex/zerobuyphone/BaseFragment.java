/*
 * Reports each fragment's resume and pause to MobclickAgent as the start and end of a page, only
 * while AppConfig enables analytics.
 */
package com.talridex.zerobuyphone;

import android.support.v4.app.Fragment;

import com.talridex.zerobuyphone.app.AppConfig;
import com.umeng.analytics.MobclickAgent;

/**
 * 基础fragment类（所有其他class如fragment需继承此class） 处理与友盟相关的事宜
 */
public class BaseFragment extends Fragment {

  @Override
  public void onPause() {
    super.onPause();
    if (AppConfig.getInstance().isUmengEnabled()) {
      // The page name is the runtime subclass's full class name, so each subclass is counted as
      // its own page.
      MobclickAgent.onPageEnd(this.getClass().getName());
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (AppConfig.getInstance().isUmengEnabled()) {
      MobclickAgent.onPageStart(this.getClass().getName());
    }
  }

}
