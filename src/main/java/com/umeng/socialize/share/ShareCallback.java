/*
 * Marker interface for share callbacks; it declares no methods.
 */
package com.umeng.socialize.share;

public interface ShareCallback {
}
