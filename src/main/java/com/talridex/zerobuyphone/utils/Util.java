/*
 * Stateless static helpers for the app's screens: length checks on typed card and phone numbers,
 * stream copying, dp/px conversion, choosing a working folder, reading display size and screen
 * class, network and storage checks, two flags read from SharedPreferences, and a title hint icon.
 * The check methods report a failure with a toast centered on screen and return false so the
 * caller can stop. No state is shared between methods; each one works only on the Context,
 * Activity, stream or view it is given.
 */
package com.talridex.zerobuyphone.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.cmsc.zerobuyphone.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 通用处理工具
 */
public class Util {

	/**
	 * 检查银行卡号是否有效
	 * 
	 * @param cardNum
	 * @param context
	 */
	public static boolean checkBankCardNumValid(String cardNum, Context context) {

		boolean isValid = true;

		// Only the length is tested, with no digit or checksum test. For example, "" shows the
		// resource prompt, "1234" shows the generic message, and any string of 14 or more
		// characters passes. A null cardNum throws NullPointerException.
		if (cardNum.length() < 14) {
			if (cardNum.length() == 0) {
				toastMessage(context.getString(R.string.str_input_card_num),
						context);
			} else {
				toastMessage("请输入正确的银行卡卡号", context);
			}
			isValid = false;
		}

		return isValid;
	}

	/**
	 * 检查手机号码长度，不合法时弹出错误提示信息
	 * 
	 * @param context
	 * @param inputPhoneNumbLength
	 * @param content
	 */
	public static boolean checkOptionalPhoneNumbValid(Context context,
			int inputPhoneNumbLength, String content) {
		boolean isValid = true;
		// Only the length passed in is compared; content is ignored. A length of 10 fails, and 11
		// or more passes.
		if (inputPhoneNumbLength < 11) {
			Toast mToast = Toast.makeText(context, "请输入正确的手机号码",
					Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
			mToast.show();
			isValid = false;
		}

		return isValid;
	}

	/**
	 * 检查手机号码长度是否合法
	 * 
	 * @param context
	 * @param inputPhoneNumbLength
	 * @param content
	 */
	public static boolean checkPhoneNumbValid(Context context,
			int inputPhoneNumbLength, String content) {
		boolean isValid = true;
		// Same rule and message as checkOptionalPhoneNumbValid; the two methods differ only in
		// name.
		if (inputPhoneNumbLength < 11) {
			Toast mToast = Toast.makeText(context, "请输入正确的手机号码",
					Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
			mToast.show();
			isValid = false;
		}
		return isValid;
	}

	/**
	 * 复制流
	 * 
	 * @param is
	 * @param os
	 * @throws IOException
	 */
	public static void copyStream(InputStream is, OutputStream os)
			throws IOException {
		final int buffer_size = 8192;
		byte[] bytes = new byte[buffer_size];
		// Each pass reads up to 8192 bytes and writes only the count actually read, so a short
		// final read is not padded. The loop ends at -1 (end of stream). Neither stream is flushed
		// or closed here; the caller owns both.
		while (true) {
			int count = is.read(bytes);
			if (count == -1) {
				break;
			}
			os.write(bytes, 0, count);
		}
	}

	/**
	 * 转换dip 为 pix
	 * 
	 * @param context
	 * @param dipValue
	 */
	public static int dp2px(Context context, int dipValue) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// applyDimension multiplies by the display density. For example, at density 1.5, 10dp
		// gives 15.0, which rounds to 15.
		int px = Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics));
		return px;
	}

	/**
	 * 获得工作目录
	 * 
	 * @param context
	 */
	public static File getAppWorkDir(Context context) {
		String appName = context.getPackageName();
		File fileDir = null;
		String status = Environment.getExternalStorageState();
		// Prefers <external storage>/Android/data/<package> while external storage is mounted.
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			fileDir = new File(new File(new File(
					Environment.getExternalStorageDirectory(), "Android"),
					"data"), appName);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			// 在媒体库扫描中屏蔽此文件夹
			File nomedia;
			// The empty .nomedia file keeps media scans out of this folder. An IOException is
			// ignored, so a failure here does not stop the method.
			try {
				nomedia = new File(fileDir, ".nomedia");
				nomedia.createNewFile();
			} catch (IOException e) {
			}
		}
		// Falls back to a <package> subfolder of the internal files folder when external storage
		// is not mounted or the folder could not be made. If getCanonicalPath throws, fileDir
		// keeps its earlier value, which is null when storage was unmounted, so callers may get
		// null.
		if (fileDir == null || (!fileDir.exists() && !fileDir.mkdirs())) {
			try {
				File dir = new File(context.getFilesDir().getCanonicalPath());
				fileDir = new File(dir, appName);
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return fileDir;
	}

	/**
	 * 适配3.0及3.0以上SDK得到当前屏幕尺寸
	 * 
	 * @param activity
	 */
	@SuppressLint("NewApi")
	public static Point getDefaultDisplaySize(Activity activity) {
		// 兼容API 低于13的机型
		Point outSize = new Point();
		// API 13 and above use getSize; older devices fall back to the deprecated getWidth and
		// getHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Display display = activity.getWindowManager().getDefaultDisplay();
			outSize = new Point();
			display.getSize(outSize);
		} else {
			Display display = activity.getWindowManager().getDefaultDisplay();
			outSize.x = display.getWidth();
			outSize.y = display.getHeight();
		}
		return outSize;
	}

	/**
	 * 获得是否已经成功处理业务的状态值
	 * 
	 * @param sp
	 */
	public static boolean getHandledBusinessStatus(SharedPreferences sp) {
		// A missing key reads as false.
		return sp.getBoolean("handledBusiness", false);
	}

	/**
	 * 获得是否登陆的状态值
	 * 
	 * @param sp
	 */
	public static boolean getLoginStatus(SharedPreferences sp) {
		return sp.getBoolean("loginStatus", false);
	}

	/**
	 * Returns true when either the Wi-Fi or the mobile NetworkInfo reports connected. Other
	 * network types are not examined.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is checked first, and mobile data is consulted only when Wi-Fi is not connected. A
		// device without one of them has no info for it.
		NetworkInfo wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isWifiNetworkAvailable = null != wifi && wifi.isConnected();
		if (isWifiNetworkAvailable) {
			// WIFI网络已通，直接使用
			return true;
		} else {
			NetworkInfo mobile = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			boolean is2GOr3GNetworkAvailable = null != mobile && mobile.isConnected(); // 判断2g/3g/4g网络
			if (is2GOr3GNetworkAvailable) {
				// 2g/3g网络已通，直接使用
				return true;
			} else {
				// 2g/3g网络未通，所有的网络均未通，则直接返回
				return false;
			}
		}
	}

	/**
	 * 判断sdcard是否存在
	 */
	public static boolean isSdCardExsit() {
		// True only for MEDIA_MOUNTED, so storage mounted read-only counts as absent.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 判断平板设备
	 * 
	 * @param context
	 */
	public static boolean isTablet(Context context) {
		// Both large and xlarge layouts count as tablets.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}

	/**
	 * 把px转化成dip
	 * 
	 * @param pxValue
	 * @param context
	 */
	public static float px2dp(float pxValue, Context context) {
		// Uses densityDpi / 160 rather than density, and the result is not rounded. For example,
		// at 480 dpi the scale is 3, so 90px gives 30.0.
		float scale = context.getResources().getDisplayMetrics().densityDpi / 160f;
		return pxValue / scale;
	}

	/**
	 * 设置scrollview自动滚动至顶部
	 * 
	 * @param scrollview
	 */
	public static void setScrollViewScrollTop(ScrollView scrollview) {
		// Puts focus on the ScrollView itself rather than on a child, which is how this keeps the
		// view at the top.
		scrollview.setFocusable(true);
		scrollview.setFocusableInTouchMode(true);
		scrollview.requestFocus();
	}

	/**
	 * 设置消息提示
	 * 
	 * @param savedInstanceState
	 * @param mFrameLayout
	 */
	public static ImageView setTitleMessagesHint(Bundle savedInstanceState,
			FrameLayout mFrameLayout) {
		int mNotificationUnreadMessagesNumber = 0;
		boolean mIsAppUpdateHint = false;
		// With no saved state, the count stays 0 and the flag stays false, so the hint is hidden.
		if (savedInstanceState != null) {
			mNotificationUnreadMessagesNumber = savedInstanceState
					.getInt("notificationUnreadMessagesNumber");
			mIsAppUpdateHint = savedInstanceState.getBoolean("appUpdateHint");
		}
		ImageView img_message_hint = (ImageView) mFrameLayout
				.findViewById(R.id.message_hint);
		// The hint shows when the unread count is nonzero or an update is flagged. For example, a
		// count of 3 makes it visible, and so does a negative count.
		if (mNotificationUnreadMessagesNumber == 0 && mIsAppUpdateHint == false) {
			img_message_hint.setVisibility(View.GONE);
		} else {
			img_message_hint.setVisibility(View.VISIBLE);
		}
		return img_message_hint;
	}

	/**
	 * toast 显示提示信息
	 * 
	 * @param content
	 * @param context
	 */
	public static void toastMessage(String content, Context context) {
		// Short toast centered on the screen; the checks above rely on this.
		Toast mToast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}

	/**
	 * toast 长时间显示
	 * 
	 * @param content
	 * @param context
	 */
	public static void toastMessageLongTime(String content, Context context) {
		// Same as toastMessage but uses LENGTH_LONG.
		Toast mToast = Toast.makeText(context, content, Toast.LENGTH_LONG);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}

	/**
	 * 去除字符串中的空格
	 * 
	 * @param str
	 */
	public static String trimSpace(String str) {

		String result = null;
		// Null or "" gives null, not "". Otherwise the string is split on single spaces and
		// rejoined, so "a b  c" becomes "abc". Tabs and other whitespace stay.
		if (str != null && !str.equals("")) {
			String[] array = str.split(" ");
			result = "";
			for (int index = 0; index < array.length; index++) {
				result += array[index];
			}
		}
		return result;
	}
}
