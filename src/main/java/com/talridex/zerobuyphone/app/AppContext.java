/*
 * Application subclass that sets up process-wide services once at startup. onCreate installs the
 * crash handler first, loads config.xml into Configuration, and then initializes the image loader,
 * user data, ApiClient, AppConfig, resource URLs and the Umeng push handler in that order. The
 * push handler opens HomePageActivity for custom messages that start with NOTIFICATION_CENTER. It
 * also writes the push device token to a file in the app work directory once, and records that it
 * has done so in shared preferences.
 */
package com.talridex.zerobuyphone.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talridex.zerobuyphone.HomePageActivity;
import com.talridex.zerobuyphone.userdata.UserInfoData;
import com.talridex.zerobuyphone.utils.Util;
import com.talridex.zerobuyphone.website.ApiClient;
import com.talridex.zerobuyphone.website.ResourceUrlsInstance;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.entity.UMessage;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

public class AppContext extends Application {
  private static final String CONFIG_FILE_NAME = "config.xml";
  /**
   * Used both as the prefix matched in push messages and as the intent extra key that carries the
   * message.
   */
  public static final String NOTIFICATION_CENTER = "notificationCenter";
  /**
   * Preference key that records whether the device token has been written to the file.
   */
  private static final String UMENG_DEVICE_TOKEN = "umengDeviceToken";

  private void initImageLoader() {
    // Images are cached in memory and on disk, scaled exactly to the view, and decoded as RGB_565,
    // which uses 2 bytes per pixel instead of 4.
    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
        .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();
    // Only one size of each image is kept in memory, disk files are named by MD5, the most
    // recently queued images load first, and the disk cache is capped at the given byte count.
    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext())
        .denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
        .tasksProcessingOrder(QueueProcessingType.LIFO).diskCacheSize(52428800)
        .defaultDisplayImageOptions(options).writeDebugLogs().build();
    ImageLoader.getInstance().init(config);
  }

  private void initUmengNotificationHandler() {
    PushAgent.getInstance(this).setNotificationClickHandler(new UmengNotificationClickHandler() {
      @Override
      public void dealWithCustomAction(Context context, UMessage msg) {
        // For example, a custom payload starting with "notificationCenter" is passed whole as the
        // extra, while any other payload is ignored.
        if (msg.custom.startsWith(NOTIFICATION_CENTER)) {
          ComponentName comp = new ComponentName(context.getPackageName(), HomePageActivity.class.getName());
          Intent intent = new Intent();
          // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called from the
          // Application rather than from an activity.
          intent.setComponent(comp).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.putExtra(NOTIFICATION_CENTER, msg.custom);
          startActivity(intent);
        }
      }
    });
    String deviceToken = UmengRegistrar.getRegistrationId(getApplicationContext());
    SharedPreferences settings = getSharedPreferences("zerobuyphone.pref", Context.MODE_PRIVATE);
    // The file is written only when a token exists and the flag is unset, so a failed write leaves
    // the flag false and is tried again on the next launch.
    if (deviceToken != null && !settings.getBoolean(UMENG_DEVICE_TOKEN, false)) {
      SharedPreferences.Editor editor = settings.edit();
      FileWriter fw = null;
      BufferedWriter bw = null;
      try {
        File tempFile = new File(Util.getAppWorkDir(getApplicationContext()).getAbsolutePath() + File.separator + "Umeng_device_token");
        if (!tempFile.exists())
          tempFile.createNewFile();
        // The writer opens in append mode, so each write adds the token line followed by an extra
        // blank line.
        fw = new FileWriter(tempFile, true);
        bw = new BufferedWriter(fw);
        bw.write(deviceToken + "\n");
        bw.newLine();
        bw.flush();
        bw.close();
        fw.close();
        // The flag is committed only after the write and close steps succeed.
        editor.putBoolean(UMENG_DEVICE_TOKEN, true);
        editor.commit();
      } catch (Exception ex) {
        ex.printStackTrace();
      } finally {
        try {
          if (fw != null)
            fw.close();
          if (bw != null)
            bw.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public void onCreate() {
    // The handler is installed before anything else so that uncaught exceptions thrown later in
    // startup go through it.
    Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
    try {
      // If config.xml cannot be opened, Configuration keeps no parsed info, and its read methods
      // return null or false.
      Configuration.getInstance().readConfig(getAssets().open(CONFIG_FILE_NAME));
    } catch (IOException e) {
      e.printStackTrace();
    }
    this.initImageLoader();
    UserInfoData.getInstance(this.getApplicationContext());
    ApiClient.init();
    // Until this runs, isUmengEnabled is false, so a crash earlier in startup is not reported to
    // Umeng.
    AppConfig.getInstance().init(getApplicationContext());
    ResourceUrlsInstance.getInstance().readResourceUrls();
    initUmengNotificationHandler();
    super.onCreate();
  }
}
