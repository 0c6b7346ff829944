/*
 * Shared base for share targets: holds the keyword, label, icons, resolved platform and the
 * handler that subclasses may set.
 */
package com.umeng.socialize.share;

import com.umeng.socialize.core.listener.PlatformActionHandler;

public abstract class PlatformBase {

	public String keyword;

	public String showWord;
	public SharePlatform platform;
	public int icon;
	public int grayIcon;
	public PlatformActionHandler handler;

	public PlatformBase(String keyword) {
		this.keyword = keyword;
		// The platform is looked up once, here. Assigning keyword later does not change it.
		platform = SharePlatform.fromKeyword(keyword);
	}
}
