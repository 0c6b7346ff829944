/*
 * Describes a built-in share target whose actions go through an ActionDispatcher bound to itself.
 */
package com.umeng.socialize.share;

public final class DefaultPlatform extends PlatformBase {

	public DefaultPlatform(String keyword) {
		super(keyword);
		// The handler keeps a reference to this platform and reads its platform field each time it
		// runs.
		handler = new ActionDispatcher(this);
	}
}
