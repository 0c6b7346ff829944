package com.umeng.socialize.core;

import android.content.Context;

import com.umeng.socialize.core.listener.ActionListener;
import com.umeng.socialize.share.ShareConfig;
import com.umeng.socialize.share.ShareEntity;
import com.umeng.socialize.share.SharePlatform;
import com.umeng.socialize.share.ShareRequest;
import com.umeng.socialize.share.ShareSession;

import java.util.HashMap;
import java.util.Map;

/**
 * One share service per tag, holding that tag's ShareRequest.
 */
public class SocialService {

	private static Map<String, SocialService> services = new HashMap<String, SocialService>();
	private ShareRequest request;

	private SocialService(String tag) {
		request = new ShareRequest(tag, new ShareConfig());
		request.setEntity(new ShareEntity());
	}

	public static SocialService get(String tag) {
		SocialService service = services.get(tag);
		if (service == null) {
			service = new SocialService(tag);
			services.put(tag, service);
		}
		return service;
	}

	public ShareConfig getConfig() {
		return request.getConfig();
	}

	/**
	 * The text every platform shares, read back through ShareRequest.getDescription.
	 */
	public void setShareContent(String text) {
		request.setFallbackText(text);
	}

	/**
	 * Hands the request to the handler added for the platform (SsoHandler.addToSocialSDK()).
	 */
	public void performAction(Context context, SharePlatform platform, ActionListener listener) {
		listener.onStart();
		ShareSession.setCurrentPlatform(platform);
		ShareConfig.handlers.get(platform).handle(context, request, listener);
	}
}
