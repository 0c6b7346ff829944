/*
 * Holds the settings and per-platform content of one share request. Each new request registers
 * itself in RequestRegistry under its tag plus config. Static helpers wrap StatsStore and turn its
 * failures into empty results or silent no-ops. Content lookups depend on ShareSession's current
 * platform and fall back to the GENERIC entry.
 */
package com.umeng.socialize.share;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.socialize.core.registry.RequestRegistry;
import com.umeng.socialize.media.ShareMedia;
import com.umeng.socialize.media.TextShareMedia;
import com.umeng.socialize.util.StatsStore;

import java.util.HashMap;
import java.util.Map;

public class ShareRequest {

	public String appId = "-1";
	public String appKey = "";
	public String shareUrl;
	public String tag;
	private int mode;
	private int retryCount;
	private int requestCount;
	private boolean forceLogin;
	private String token;
	private ShareCallback callback;
	public boolean enabled = false;

	private String fallbackText;
	/**
	 * Maps each platform to its media. The GENERIC key serves as the fallback in getPayload.
	 */
	private Map<SharePlatform, ShareMedia> platformData = new HashMap<SharePlatform, ShareMedia>();

	private ShareSession session = null;
	private ShareConfig config;
	private ShareEntity entity = null;
	private DisplayMode displayMode = DisplayMode.NORMAL;
	private boolean completed = false;
	private Bundle extras = new Bundle();
	private String subtitle = "";
	private String caption = "";
	
	public static String defaultTitle = "";
	private static Map<SharePlatform, String> platformNames = new HashMap<SharePlatform, String>();
	
	/**
	 * The registry key joins the tag with the config's string form, so a request with a null
	 * config is still registered, under the tag followed by "null".
	 */
	public ShareRequest(String tag, ShareConfig config) {
		this.tag = tag;
		this.config = config;
		// Register this request under its tag and config
		RequestRegistry.requests.put(tag + config, this);
	}

	/**
	 * Only the app settings and counters are copied. Platform media, entity, extras, fallback text
	 * and display mode start at their defaults, and the copy is also registered under the tag and
	 * the new config.
	 */
	public static ShareRequest copyOf(ShareRequest shareRequest, ShareConfig config) {
		ShareRequest newRequest = new ShareRequest(shareRequest.tag, config);
		newRequest.appId = shareRequest.appId;
		newRequest.appKey = shareRequest.appKey;
		newRequest.shareUrl = shareRequest.shareUrl;
		
		newRequest.mode = shareRequest.mode;
		newRequest.retryCount = shareRequest.retryCount;
		newRequest.requestCount = shareRequest.requestCount;
		newRequest.forceLogin = shareRequest.forceLogin;
		newRequest.token = shareRequest.token;
		newRequest.callback = shareRequest.callback;
		newRequest.enabled = shareRequest.enabled;
		
		return newRequest;
	}

	public static Map<String, Integer> loadCodes(Context context) {
		Map<String, Integer> result;
		// Any failure is printed and replaced by an empty, mutable map, so callers never get null
		// from this path.
		try {
			result = StatsStore.loadCodes(context);
		} catch(Exception e) {
			e.printStackTrace();
			result = new HashMap<String, Integer>();
		}

		return result;
	}

	/**
	 * Exceptions are swallowed, so a failed save gives no signal to the caller.
	 */
	public static void saveFlag(Context context, boolean flag) {
		try {
			StatsStore.saveFlag(context, flag);
		} catch(Exception ex) {
		}
	}
	
	public static void saveCode(Context context, SharePlatform sharePlatform, int code) {
		try {
			StatsStore.saveCode(context, sharePlatform, code);
		} catch(Exception ex) {
		}
	}
	
	public static String getPlatformName(SharePlatform sharePlatform) {
		String platformName = platformNames.get(sharePlatform);
		
		// Both null and "" fall back to the GENERIC name, which may itself be null.
		if(TextUtils.isEmpty(platformName))
		{
			platformName = platformNames.get(SharePlatform.GENERIC);
		}
			
		return platformName;
	}
	
	public static void saveValue(Context context, SharePlatform sharePlatform, int count) {
		try {
			StatsStore.saveValue(context, sharePlatform, count);
		} catch(Exception e) {
		}
	}
	
	public static Map<SharePlatform, StringBuilder> loadPlatformStrings()
	{
      Map<SharePlatform, StringBuilder> result;
      
      try {
    	  result = StatsStore.loadPlatformStrings();
      } catch(Exception e) {
          e.printStackTrace();
          result = new HashMap<SharePlatform, StringBuilder>();
      }
          
      return result;
	}
	
	public static Map<String, Integer> loadCounts() {
		Map<String, Integer> result;
		try {
			result = StatsStore.loadCounts();
		} catch(Exception e) {
			e.printStackTrace();
			result = new HashMap<String, Integer>();
		}
		return result;
	}
    
	/**
	 * The result depends on which platform ShareSession reports at the moment of the call.
	 */
	public final ShareMedia getCurrentPayload() {
		SharePlatform currentPlatform = ShareSession.getCurrentPlatform();
		return getPayload(currentPlatform);
	}

	public final ShareMedia getPayload(
			SharePlatform sharePlatform) {
		ShareMedia result = platformData.get(sharePlatform);
		// Returns null only when neither the platform nor GENERIC has media.
		if(result == null) {
			result = platformData.get(SharePlatform.GENERIC);
		}
		return result;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final void setCallback(ShareCallback callback) {
		this.callback = callback;
	}

	public final void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
	}

	public final void setEntity(ShareEntity entity) {
		this.entity = entity;
	}

	public final void setFallbackText(String fallbackText) {
		this.fallbackText = fallbackText;
	}

	public final void putExtra(String name, String value) {
		extras.putString(name, value);
	}

	public final void setForceLogin(boolean forceLogin) {
		this.forceLogin = forceLogin;
	}

	public final String getToken() {
		return token;
	}
	
	/**
	 * Returns "" for a missing name.
	 */
	public final String getExtra(String name) {
		return extras.containsKey(name) ? extras.getString(name) : "";
	}

	public final void touch(int i) {
	}

	public final void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public final String getDescription() {
		SharePlatform currentPlatform = ShareSession.getCurrentPlatform();
		String result;
		
		// Unlike getPayload, there is no GENERIC fallback here: only media stored for the current
		// platform is used.
		ShareMedia payload = platformData.get(currentPlatform);
		if(payload instanceof TextShareMedia) {
			result = ((TextShareMedia) payload).getText();
			if(TextUtils.isEmpty(result)) {
				result = "";
			}
		} else {
			// Missing or non-text media gives fallbackText, which may be null if never set.
			result = fallbackText;
		}

		return result;
	}

	public final void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public final DisplayMode getDisplayMode() {
		return displayMode;
	}

	public final void setRequestCount(int requestCount) {
		this.requestCount = requestCount;
	}

	/**
	 * Synchronized, so that concurrent increments on one request are not lost.
	 */
	public final synchronized void incrementRequestCount() {
		requestCount++;
	}

	public final ShareSession getSession() {

		return null;
	}

	public final ShareConfig getConfig() {
		return config;
	}

	public final ShareEntity getEntity() {
		return entity;
	}

	public final boolean isCompleted() {
		return completed;
	}

	public final String getCaption() {
		return caption;
	}

	public final String getSubtitle() {
		return subtitle;
	}

}
