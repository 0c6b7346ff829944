package com.umeng.socialize.h;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.core.listener.ActionListener;
import com.umeng.socialize.share.SharePlatform;
import com.umeng.socialize.share.ShareRequest;

/**
 * Stand-in for the share SDK's SMS handler (obfuscated com.umeng.socialize.h.j): opens the
 * device's SMS app with the text.
 */
public class j extends SsoHandler {

	public j() {
		super(SharePlatform.SMS, null);
	}

	@Override
	public void handle(Context context, ShareRequest request, ActionListener listener) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", request.getDescription());
		start(context, intent, request, listener);
	}
}
