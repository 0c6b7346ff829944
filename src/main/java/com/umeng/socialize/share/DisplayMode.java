/*
 * Share display modes; NORMAL is the only one declared.
 */
package com.umeng.socialize.share;

public enum DisplayMode {
	NORMAL
}
