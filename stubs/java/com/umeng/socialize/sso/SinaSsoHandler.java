package com.umeng.socialize.sso;

import com.umeng.socialize.share.SharePlatform;

/**
 * Stand-in for the share SDK's Sina Weibo handler: hands the text to the Weibo app.
 */
public class SinaSsoHandler extends SsoHandler {

	public SinaSsoHandler() {
		super(SharePlatform.SINA, "com.sina.weibo");
	}
}
