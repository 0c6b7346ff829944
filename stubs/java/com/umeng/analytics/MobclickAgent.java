package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics agent (no registry serves it; the service is not rebuilt).
 * Every call only writes what it would report to the Android log.
 */
public class MobclickAgent {
  private static final String TAG = "UmengAnalytics";

  /** Debug mode of the agent. */
  public static void setDebugMode(boolean debug) {
    Log.d(TAG, "debug " + debug);
  }

  /** Online settings update. */
  public static void updateOnlineConfig(Context context) {
    Log.d(TAG, "update online config");
  }

  /** An activity pauses. */
  public static void onPause(Context context) {
    Log.d(TAG, "pause " + context.getClass().getName());
  }

  /** An activity resumes. */
  public static void onResume(Context context) {
    Log.d(TAG, "resume " + context.getClass().getName());
  }

  /** A page starts showing. */
  public static void onPageStart(String page) {
    Log.d(TAG, "page start " + page);
  }

  /** A page stops showing. */
  public static void onPageEnd(String page) {
    Log.d(TAG, "page end " + page);
  }

  /** An error to report. */
  public static void reportError(Context context, Throwable error) {
    Log.e(TAG, "error", error);
  }

  /** The process is about to be killed. */
  public static void onKillProcess(Context context) {
    Log.d(TAG, "kill process");
  }
}
