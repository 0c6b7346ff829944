/*
 * Callback with a single no-argument method for notice of a loaded segment.
 */
package com.talridex.zerobuyphone.processnewcard;

/**
 * 段加载监听
 *
 */
public interface OnSegmentLoadedListener {
    void onSegementLoaded();
}
