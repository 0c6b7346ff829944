/*
 * Keeps share statistics in two places. Result codes and a flag go to the share_stats preferences
 * and survive restarts. Per-platform counts and platform strings live only in static maps for the
 * life of the process. Codes are keyed by the platform's toString value, and loadCodes reads back
 * every Integer entry in the file.
 */
package com.umeng.socialize.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.socialize.share.SharePlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * Share result codes per platform and a flag, kept in preferences; share counts per platform,
 * kept in memory.
 */
public final class StatsStore {

	private static final String PREFS_NAME = "share_stats";
	private static final String KEY_FLAG = "flag";
	private static Map<String, Integer> counts = new HashMap<String, Integer>();
	private static Map<SharePlatform, StringBuilder> platformStrings = new HashMap<SharePlatform, StringBuilder>();

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static Map<String, Integer> loadCodes(Context context) {
		Map<String, Integer> codes = new HashMap<String, Integer>();
		for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
			// The flag is stored in the same file as a boolean, so this check keeps it out of the
			// returned codes.
			if (entry.getValue() instanceof Integer) {
				codes.put(entry.getKey(), (Integer) entry.getValue());
			}
		}
		return codes;
	}

	public static void saveFlag(Context context, boolean flag) {
		prefs(context).edit().putBoolean(KEY_FLAG, flag).commit();
	}

	public static void saveCode(Context context, SharePlatform sharePlatform, int code) {
		// commit writes before returning. A second code for the same platform replaces the first.
		prefs(context).edit().putInt(sharePlatform.toString(), code).commit();
	}

	public static void saveValue(Context context, SharePlatform sharePlatform, int count) {
		// A later count for the same platform replaces the earlier one.
		counts.put(sharePlatform.toString(), count);
	}

	public static Map<SharePlatform, StringBuilder> loadPlatformStrings() {
		// This returns the static map itself, not a copy, so a caller's changes stay in the store.
		return platformStrings;
	}

	public static Map<String, Integer> loadCounts() {
		return counts;
	}
}
