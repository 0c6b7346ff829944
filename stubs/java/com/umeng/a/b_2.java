package com.umeng.a;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics agent (no registry serves it; the service is not rebuilt).
 * Every call only writes what it would report to the Android log.
 */
public class b_2 {
  private static final String TAG = "UmengAnalytics";

  /** Debug mode of the agent. */
  public static void a(boolean debug) {
    Log.d(TAG, "debug " + debug);
  }

  /** Online settings update. */
  public static void c(Context context) {
    Log.d(TAG, "update online config");
  }

  /** An activity pauses. */
  public static void a(Context context) {
    Log.d(TAG, "pause " + context.getClass().getName());
  }

  /** An activity resumes. */
  public static void b(Context context) {
    Log.d(TAG, "resume " + context.getClass().getName());
  }

  /** A page starts showing. */
  public static void a(String page) {
    Log.d(TAG, "page start " + page);
  }

  /** A page stops showing. */
  public static void b(String page) {
    Log.d(TAG, "page end " + page);
  }

  /** An error to report. */
  public static void a(Context context, Throwable error) {
    Log.e(TAG, "error", error);
  }

  /** The process is about to be killed. */
  public static void d(Context context) {
    Log.d(TAG, "kill process");
  }
}
