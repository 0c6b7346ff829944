package com.talridex.zerobuyphone.commoncontrols;

/**
 * 防止按钮被快速重复点击
 */
public class ButtonClickUtil {
    /**
     * Time of the last tap that was let through. Static, so one window is shared by every caller.
     */
    private static long lastClickTime = 0;

    /**
     * True for a tap within 500 ms of the last tap that was let through; such a tap should be
     * ignored and does not move the window. Any other tap returns false and starts a new window.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
