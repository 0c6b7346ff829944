package com.umeng.socialize.share;

/**
 * The platforms a share can go to. A platform's keyword is its toString() value.
 */
public enum SharePlatform {
	GENERIC, QQ, QZONE, SINA, SMS, TENCENT, WEIXIN, WEIXIN_CIRCLE;

	/**
	 * An unknown keyword, e.g. a custom platform's, gives GENERIC.
	 */
	public static SharePlatform fromKeyword(String keyword) {
		for (SharePlatform platform : values()) {
			if (platform.toString().equals(keyword)) {
				return platform;
			}
		}
		return GENERIC;
	}
}
