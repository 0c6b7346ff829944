/*
 * A notice with an int id and title, content and publish time as strings, each with a plain getter
 * and setter. Nothing is parsed or checked, so the datetime stays in whatever text form is stored.
 */
package com.talridex.zerobuyphone.webdatatype;

public class NoticeData {
    private String content;
    private int noticeId;
    private String pubDatetime;
    private String title;

    public String getContent() {
        return content;
    }

    public int getNoticeId() {
        return noticeId;
    }

    public String getPubDatetime() {
        return pubDatetime;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setNoticeId(int noticeId) {
        this.noticeId = noticeId;
    }

    public void setPubDatetime(String pubDatetime) {
        this.pubDatetime = pubDatetime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
