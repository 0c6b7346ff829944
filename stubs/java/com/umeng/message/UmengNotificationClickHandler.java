package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for the Umeng push notification click handler (no registry serves the push SDK; the
 * service is not rebuilt). The app subclasses it; PushAgent hands it the messages that arrive.
 */
public class UmengNotificationClickHandler {

  /** A message with custom text arrived; does nothing unless overridden. */
  public void dealWithCustomAction(Context context, UMessage msg) {
  }
}
