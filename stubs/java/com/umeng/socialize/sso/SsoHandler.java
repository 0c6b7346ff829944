package com.umeng.socialize.sso;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.core.listener.ActionListener;
import com.umeng.socialize.core.listener.PlatformActionHandler;
import com.umeng.socialize.share.ShareConfig;
import com.umeng.socialize.share.SharePlatform;
import com.umeng.socialize.share.ShareRequest;

/**
 * Stand-in for the share SDK's common base of its platform handlers (UMQQSsoHandler,
 * QZoneSsoHandler, SinaSsoHandler, SmsHandler here and UMWXHandler extend it).
 * addToSocialSDK() adds the handler to the SDK for its platform; by default a share is the text as
 * ACTION_SEND to the platform app's package.
 */
public abstract class SsoHandler implements PlatformActionHandler {

	/** Result code when the platform's app is not there to take the share. */
	public static final int CODE_FAILED = -1;

	protected SharePlatform platform;
	private String packageName;

	protected SsoHandler(SharePlatform platform, String packageName) {
		this.platform = platform;
		this.packageName = packageName;
	}

	public void addToSocialSDK() {
		ShareConfig.handlers.put(platform, this);
	}

	@Override
	public void handle(Context context, ShareRequest request, ActionListener listener) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setPackage(packageName);
		intent.putExtra(Intent.EXTRA_TEXT, request.getDescription());
		start(context, intent, request, listener);
	}

	/**
	 * Starts the intent if an app takes it, and reports 200, else CODE_FAILED.
	 */
	protected void start(Context context, Intent intent, ShareRequest request, ActionListener listener) {
		int code = CODE_FAILED;
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
			code = 200;
		}
		listener.onComplete(platform, code, request.getEntity());
	}
}
