package com.umeng.socialize.core.registry;

import com.umeng.socialize.share.ShareRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Every ShareRequest built, under its tag followed by its config.
 */
public final class RequestRegistry {

	public static Map<String, ShareRequest> requests = new HashMap<String, ShareRequest>();
}
