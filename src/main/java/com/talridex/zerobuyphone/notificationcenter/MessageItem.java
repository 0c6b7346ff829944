/*
 * Holds one notice row: the unread marker's View visibility, the notice id, its title and its
 * publication time.
 */
package com.talridex.zerobuyphone.notificationcenter;

public class MessageItem {
    public int visible;
    public int noticeId;
    public String title;
    public String time;

    public MessageItem(int hint, int noticeId, String title, String time) {
        this.visible = hint;
        this.noticeId = noticeId;
        this.title = title;
        this.time = time;
    }
}
