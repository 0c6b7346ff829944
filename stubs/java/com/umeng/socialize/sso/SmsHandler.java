package com.umeng.socialize.sso;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.core.listener.ActionListener;
import com.umeng.socialize.share.SharePlatform;
import com.umeng.socialize.share.ShareRequest;

/**
 * Stand-in for the share SDK's SMS handler: opens the device's SMS app with the text.
 */
public class SmsHandler extends SsoHandler {

	public SmsHandler() {
		super(SharePlatform.SMS, null);
	}

	@Override
	public void handle(Context context, ShareRequest request, ActionListener listener) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", request.getDescription());
		start(context, intent, request, listener);
	}
}
