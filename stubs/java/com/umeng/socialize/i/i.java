package com.umeng.socialize.i;

import android.util.Log;

/**
 * Stand-in for the share SDK's log utility (obfuscated com.umeng.socialize.i.i). The level of b()
 * is not known; the stand-in logs it as an error.
 */
public class i {

	public static void b(String tag, String msg) {
		Log.e(tag, msg);
	}
}
