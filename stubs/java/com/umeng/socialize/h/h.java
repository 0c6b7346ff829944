package com.umeng.socialize.h;

import com.umeng.socialize.share.SharePlatform;

/**
 * Stand-in for the share SDK's Sina Weibo handler (obfuscated com.umeng.socialize.h.h): hands the
 * text to the Weibo app.
 */
public class h extends SsoHandler {

	public h() {
		super(SharePlatform.SINA, "com.sina.weibo");
	}
}
