package com.umeng.socialize.share;

/**
 * Holds the platform the running share goes to; SocialService sets it before a platform handler
 * runs.
 */
public final class ShareSession {

	private static SharePlatform currentPlatform;

	public static SharePlatform getCurrentPlatform() {
		return currentPlatform;
	}

	public static void setCurrentPlatform(SharePlatform platform) {
		currentPlatform = platform;
	}
}
