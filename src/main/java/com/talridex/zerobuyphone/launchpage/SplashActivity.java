/*
 * Shows a splash layout for half a second, then routes on two stored flags: to the guide if
 * IS_FIRST_LAUNCH is true or unset, otherwise to city selection if "isFirstStart" is true or
 * unset, otherwise to the home page. It then finishes itself with a slide transition so it is not
 * left on the back stack.
 */
package com.talridex.zerobuyphone.launchpage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.BaseActivity;
import com.talridex.zerobuyphone.HomePageActivity;
import com.talridex.zerobuyphone.choosecity.ChooseCityActivity;

/**
 * 显示应用程序启动界面
 */
public class SplashActivity extends BaseActivity {
    /**
     * Must match the key GuideActivity writes, since the guide's start button is what later turns
     * this flag false.
     */
    static String IS_FIRST_LAUNCH = "isFisrtLaunch"; // 是否是首次启动应用
    Context context;
    boolean isFirstLaunch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_page);
        context = this;
        
        // The Handler is created on the main thread in onCreate, so the routing runs there 500 ms
        // later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                /** 判断是否首次启动平台 */
                SharedPreferences mPrefrences = context.getSharedPreferences(
                        "zerobuyphone.pref",
                        Context.MODE_PRIVATE);
                isFirstLaunch = mPrefrences.getBoolean(
                        IS_FIRST_LAUNCH, true);
                Intent intent = new Intent();
                if (isFirstLaunch) {
                    intent.setClass(context, GuideActivity.class);
                    context.startActivity(intent);

                } else {
                    /** 判断启动平台后是否是首次选择城市 */
                    boolean isFirstStart = mPrefrences.getBoolean(
                            "isFirstStart", true);
                    // Unset counts as true, so a user who has passed the guide but never chosen a
                    // city goes to ChooseCityActivity.
                    if (isFirstStart) {
                        // 启动时是首次启动应用
                        intent.setClass(context, ChooseCityActivity.class);
                        context.startActivity(intent);
                    } else {
                        // 直接进入首页
                        intent.setClass(context, HomePageActivity.class);
                        context.startActivity(intent);
                    }

                }
                ((SplashActivity)context)
                        .overridePendingTransition(R.anim.in_from_right,
                                R.anim.out_to_left);
                ((SplashActivity)context).finish();
            }
        }, 500);

    }

}
