/*
 * Describes an extra share target given by a keyword, a display label and an icon resource id; it
 * sets no action handler.
 */
package com.umeng.socialize.share;

public final class CustomPlatform extends PlatformBase {

	@Override
	public String toString() {
		// oauth and bind always print false, and usid and account always print null, whatever the
		// object holds.
		return "CustomPlatform [keyword=" + keyword + ", showWord=" + showWord
				+ ", icon=" + icon + ", grayIcon=" + grayIcon + ", oauth=" + false
				+ ", bind=" + false + ", usid="
				+ null + ", account=" + null + "]";
	}

	public CustomPlatform(String keyword, String showWord, int resId) {
		super(keyword);
		this.showWord = showWord;
		icon = resId;
	}
}
