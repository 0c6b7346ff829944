package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.share.SharePlatform;

/**
 * Stand-in for the share SDK's QQ handler: hands the text to the QQ app. The app id and key are
 * not used.
 */
public class UMQQSsoHandler extends SsoHandler {

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		super(SharePlatform.QQ, "com.tencent.mobileqq");
	}
}
