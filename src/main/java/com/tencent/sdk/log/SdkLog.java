/*
 * Gates debug and error messages on one shared static level and forwards those that pass to a
 * LogDelegate, which checks the same level again before writing to android.util.Log. Debug output
 * needs level 1 or lower and error output 4 or lower, so with the default of 6 nothing is printed.
 * Error messages can first be formatted with String.format.
 */
package com.tencent.sdk.log;

import android.os.Looper;

public final class SdkLog {
    /**
     * Package-private, so only classes in this package can change it; at 3, for example, errors
     * print but debug lines do not.
     */
    static int level = 6;
    private static LogDelegate delegate = new LogDelegate();

    public static void debug(String tag, String log) {
        if (delegate == null) {
            return;
        }

        if (delegate.getLevel() <= 1) {
            if (log == null) {
                log = "";
            }

            // process and thread ids are read, but their values are not used
            android.os.Process.myPid();
            Thread.currentThread().getId();
            Looper.getMainLooper().getThread().getId();
            delegate.debug(tag, log);
        }
    }

    /**
     * When obj is null the format string is logged unchanged, and a null result becomes an empty
     * string before reaching the delegate.
     */
    public static void formatError(String tag, String format, Object... obj) {
        if (delegate == null) {
            return;
        }

        if (delegate.getLevel() <= 4) {
            String log = format;
            if (obj != null) {
                log = String.format(format, obj);
            }
            if (log == null) {
                log = "";
            }

            // process and thread ids are read, but their values are not used
            android.os.Process.myPid();
            Thread.currentThread().getId();
            Looper.getMainLooper().getThread().getId();
            delegate.error(tag, log);
        }
    }

    public static void error(String tag, String log) {
        // Casting to Object[] hands formatError a null array, so String.format is skipped and a
        // '%' in log is printed literally rather than parsed.
        formatError(tag, log, (Object[]) null);
    }

    static {
        StringBuilder sb = new StringBuilder();
        sb.append("VERSION.RELEASE:[" + android.os.Build.VERSION.RELEASE)
                .append("] VERSION.CODENAME:[" + android.os.Build.VERSION.CODENAME)
                .append("] VERSION.INCREMENTAL:[" + android.os.Build.VERSION.INCREMENTAL)
                .append("] BOARD:[" + android.os.Build.BOARD)
                .append("] DEVICE:[" + android.os.Build.DEVICE)
                .append("] DISPLAY:[" + android.os.Build.DISPLAY)
                .append("] FINGERPRINT:[" + android.os.Build.FINGERPRINT)
                .append("] HOST:[" + android.os.Build.HOST)
                .append("] MANUFACTURER:[" + android.os.Build.MANUFACTURER)
                .append("] MODEL:[" + android.os.Build.MODEL)
                .append("] PRODUCT:[" + android.os.Build.PRODUCT)
                .append("] TAGS:[" + android.os.Build.TAGS)
                .append("] TYPE:[" + android.os.Build.TYPE)
                .append("] USER:[" + android.os.Build.USER + "]");
        sb.toString();
    }

}
