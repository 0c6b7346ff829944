/*
 * Adds a title, content and optional URLs and extra text to a platform key and value. It is built
 * only through create, which copies the key and value from an existing KeyValue, and isValid
 * reports whether the fields needed for sharing are present.
 */
package com.umeng.socialize.share;

import android.text.TextUtils;

public final class PlatformShareInfo extends KeyValue {

	private String title;
	private String content;
	private String imageUrl;
	private String targetUrl;
	private String iconUrl;
	private String linkUrl;
	private String extra;

	/**
	 * Private, so that instances come only from create.
	 */
	private PlatformShareInfo(String k, String v) {
		super(k, v);
	}

	public final String getTitle() {
		return title;
	}

	public final void setImageUrl(String url) {
		imageUrl = url;
	}

	public final String getContent() {
		return content;
	}

	public final void setTargetUrl(String url) {
		targetUrl = url;
	}

	public final String getImageUrl() {
		return imageUrl;
	}

	public final void setIconUrl(String url) {
		iconUrl = url;
	}

	public final String getTargetUrl() {
		return targetUrl;
	}

	public final void setLinkUrl(String url) {
		linkUrl = url;
	}

	public final String getIconUrl() {
		return iconUrl;
	}

	public final void setExtra(String url) {
		extra = url;
	}

	public final String getLinkUrl() {
		return linkUrl;
	}

	public final String getExtra() {
		return extra;
	}

	/**
	 * It returns false unless title, key and value are all non-empty. It then returns true for any
	 * other key, but for the QZONE or TENCENT key only when content is non-empty. Example: key
	 * equal to TENCENT's string with content "" leaves flag false.
	 */
	public final boolean isValid() {
		boolean flag = false;
		if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(key)) {
			if (!TextUtils.isEmpty(value)) {
				// QZONE and TENCENT also need content
				if (!key.equals(SharePlatform.QZONE.toString()))
					flag = !key.equals(SharePlatform.TENCENT.toString());

				if (flag || !TextUtils.isEmpty(content))
					flag = true;
			}

		}
		return flag;
	}

	/**
	 * keyValue must be non-null. The URL fields stay null until set.
	 */
	public static PlatformShareInfo create(KeyValue keyValue, String title, String content) {
		PlatformShareInfo platformSharedInfo = 
			new PlatformShareInfo(keyValue.key, keyValue.value);
		
		platformSharedInfo.title = title;
		platformSharedInfo.content = content;
		return platformSharedInfo;
	}
}
