package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.share.SharePlatform;

/**
 * Stand-in for the share SDK's QZone handler: hands the text to the QZone app. The app id and
 * key are not used.
 */
public class QZoneSsoHandler extends SsoHandler {

	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		super(SharePlatform.QZONE, "com.qzone");
	}
}
