/*
 * An empty interface that declares no methods or constants.
 */
package com.umeng.socialize.share;

public interface ShareMarker {
}
