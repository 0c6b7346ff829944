package com.umeng.socialize.h;

import android.app.Activity;

import com.umeng.socialize.share.SharePlatform;

/**
 * Stand-in for the share SDK's QQ handler (obfuscated com.umeng.socialize.h.m): hands the text to
 * the QQ app. The app id and key are not used.
 */
public class m extends SsoHandler {

	public m(Activity activity, String appId, String appKey) {
		super(SharePlatform.QQ, "com.tencent.mobileqq");
	}
}
