/*
 * Callback the notification screen calls once every shown notice has been marked read.
 */
package com.talridex.zerobuyphone.notificationcenter;

public interface OnReadAllMessagesBtnClickListener {

    void onReadAllMessagesBtnClick();
}
