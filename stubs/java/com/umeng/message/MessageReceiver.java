package com.umeng.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for the Umeng push SDK's message delivery (no registry serves it; the service is not
 * rebuilt). A push message arrives as a broadcast with action ACTION and its custom text in the
 * extra EXTRA_CUSTOM; the click handler set on PushAgent gets it as a message with that text in
 * custom.
 */
public class MessageReceiver extends BroadcastReceiver {
  public static final String ACTION = "com.umeng.message.action.CUSTOM_MESSAGE";
  public static final String EXTRA_CUSTOM = "custom";

  @Override
  public void onReceive(Context context, Intent intent) {
    UmengNotificationClickHandler handler = PushAgent.getInstance(context).handler;
    String custom = intent.getStringExtra(EXTRA_CUSTOM);
    // Only a message with custom text is a custom action.
    if (handler != null && custom != null) {
      UMessage msg = new UMessage();
      msg.custom = custom;
      handler.dealWithCustomAction(context.getApplicationContext(), msg);
    }
  }
}
