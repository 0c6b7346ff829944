/*
 * Writes debug and error messages to android.util.Log only when SdkLog's shared level is at most 1
 * or 4 respectively.
 */
package com.tencent.sdk.log;

import android.util.Log;

/**
 * 日志打印入口
 *
 */
public class LogDelegate {
    LogDelegate() {
    }

    public int getLevel() {
        return SdkLog.level;
    }


    public void debug(String tag, String log) {
        if (SdkLog.level <= 1) {
            Log.d(tag, log);
        }
    }

    public void error(String tag, String log) {
        if (SdkLog.level <= 4) {
            Log.e(tag, log);
        }
    }



}
