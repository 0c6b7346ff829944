package com.umeng.socialize.share;

import com.umeng.socialize.core.listener.PlatformActionHandler;
import com.umeng.socialize.sso.SsoHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Share settings. The platform handlers are one set for the whole SDK: SsoHandler.addToSocialSDK()
 * adds to it as well.
 */
public class ShareConfig {

	public static final Map<SharePlatform, PlatformActionHandler> handlers = new HashMap<SharePlatform, PlatformActionHandler>();

	public void setSsoHandler(SsoHandler handler) {
		handler.addToSocialSDK();
	}
}
