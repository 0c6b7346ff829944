package com.umeng.socialize.core.listener;

import com.umeng.socialize.share.ShareEntity;
import com.umeng.socialize.share.SharePlatform;

/**
 * Hears a share: onStart before it is handed on, onComplete with 200 when the platform's app took
 * it, another code when it did not.
 */
public interface ActionListener {

	void onStart();

	void onComplete(SharePlatform platform, int code, ShareEntity entity);
}
