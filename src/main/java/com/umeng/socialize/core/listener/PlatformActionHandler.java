package com.umeng.socialize.core.listener;

import android.content.Context;

import com.umeng.socialize.share.ShareRequest;

/**
 * Carries out a share of the request on one platform and reports to the listener.
 */
public interface PlatformActionHandler {

	void handle(Context context, ShareRequest request, ActionListener listener);
}
