package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Stand-in for the Umeng update agent (no registry serves the update SDK; the service is not
 * rebuilt). A check reads the latest version from the class-path resource update.properties
 * (versionCode, versionName, notes) instead of a server, compares it with the app's versionCode
 * and answers the listener on the main thread half a second later with status 0 (newer) or 1
 * (none); with auto popup on, a newer version also shows the dialog. The dialog reports its
 * button to the dialog listener: 7 update, 8 later, 9 ignore this version (kept, see
 * isIgnore(Context, UpdateResponse)). Nothing is downloaded or installed.
 */
public class UmengUpdateAgent {
  private static final String TAG = "UmengUpdate";
  private static final String PREFS = "umeng_update_stub";
  private static final String IGNORED = "ignoredVersionCode";
  private static boolean autoPopup = true;
  private static UmengUpdateListener updateListener;
  private static UmengDialogButtonListener dialogListener;

  /** Back to the default settings. */
  public static void setDefault() {
    autoPopup = true;
  }

  /** App key. */
  public static void setAppkey(String appKey) {
    Log.d(TAG, "app key " + appKey);
  }

  /** Channel. */
  public static void setChannel(String channel) {
    Log.d(TAG, "channel " + channel);
  }

  /** Whether a check that finds a newer version shows the dialog itself. */
  public static void setUpdateAutoPopup(boolean popup) {
    autoPopup = popup;
  }

  /** A check setting (wifi only); no effect in the stand-in. */
  public static void setUpdateOnlyWifi(boolean setting) {
  }

  /** A check setting; no effect in the stand-in. */
  public static void c(boolean setting) {
  }

  public static void setUpdateListener(UmengUpdateListener listener) {
    updateListener = listener;
  }

  public static void setDialogListener(UmengDialogButtonListener listener) {
    dialogListener = listener;
  }

  /** Checks for a newer version. */
  public static void update(Context context) {
    check(context);
  }

  /** Checks for a newer version at the user's request. */
  public static void forceUpdate(Context context) {
    check(context);
  }

  private static void check(final Context context) {
    final UpdateResponse answer = readLatest(context);
    // Half a second later, as the update server's answer would come: the page that listens for
    // it is built on the next turn of the main looper.
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      @Override
      public void run() {
        if (updateListener != null) {
          updateListener.onUpdateReturned(answer.hasUpdate ? 0 : 1, answer);
        }
        if (answer.hasUpdate && autoPopup) {
          showUpdateDialog(context, answer);
        }
      }
    }, 500);
  }

  private static UpdateResponse readLatest(Context context) {
    Properties latest = new Properties();
    InputStream in = UmengUpdateAgent.class.getResourceAsStream("update.properties");
    try {
      if (in != null) {
        latest.load(new InputStreamReader(in, "UTF-8"));
        in.close();
      } else {
        Log.w(TAG, "update.properties is missing: no newer version");
      }
    } catch (IOException e) {
      Log.e(TAG, "cannot read update.properties", e);
    }
    int latestCode = Integer.parseInt(latest.getProperty("versionCode", "0").trim());
    int appCode = 0;
    try {
      appCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      Log.e(TAG, "no package info", e);
    }
    return new UpdateResponse(latestCode > appCode, latestCode,
        latest.getProperty("versionName", ""), latest.getProperty("notes", ""));
  }

  /** Shows the update dialog for the answer. */
  public static void showUpdateDialog(final Context context,
      final UpdateResponse updateInfo) {
    DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        int status;
        if (which == DialogInterface.BUTTON_POSITIVE) {
          status = 7;
          startDownload(context, updateInfo);
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
          status = 9;
          context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
              .putInt(IGNORED, updateInfo.versionCode).commit();
        } else {
          status = 8;
        }
        if (dialogListener != null) {
          dialogListener.onClick(status);
        }
      }
    };
    new AlertDialog.Builder(context).setTitle("发现新版本 " + updateInfo.versionName)
        .setMessage(updateInfo.notes).setPositiveButton("立即更新", buttons)
        .setNeutralButton("忽略此版本", buttons).setNegativeButton("以后再说", buttons).show();
  }

  /** Whether the user chose to ignore the answer's version. */
  public static boolean isIgnore(Context context, UpdateResponse updateInfo) {
    return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(IGNORED, -1)
        == updateInfo.versionCode;
  }

  /** The downloaded package of the answer's version: the stand-in downloads none. */
  public static File downloadedFile(Context context, UpdateResponse updateInfo) {
    return null;
  }

  /** Installs a downloaded package; the stand-in only logs it. */
  public static void startInstall(Context context, File apk) {
    Log.d(TAG, "install " + apk);
  }

  /** Downloads the answer's version; the stand-in has nothing to download and only logs it. */
  public static void startDownload(Context context, UpdateResponse updateInfo) {
    Log.d(TAG, "download version " + (updateInfo == null ? null : updateInfo.versionCode));
  }
}
