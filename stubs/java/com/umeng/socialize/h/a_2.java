package com.umeng.socialize.h;

import android.app.Activity;

import com.umeng.socialize.share.SharePlatform;

/**
 * Stand-in for the share SDK's QZone handler (obfuscated com.umeng.socialize.h.a_2): hands the
 * text to the QZone app. The app id and key are not used.
 */
public class a_2 extends SsoHandler {

	public a_2(Activity activity, String appId, String appKey) {
		super(SharePlatform.QZONE, "com.qzone");
	}
}
