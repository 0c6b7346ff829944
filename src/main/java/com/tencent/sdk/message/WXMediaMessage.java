package com.tencent.sdk.message;

/**
 * 微信终端传递数据的一个载体
 * 
 *
 */
public final class WXMediaMessage {

    /**
     * Starts null. SendMessageReq.checkArgs rejects a message whose mediaObject is still null.
     */
    public MediaObject mediaObject = null;

    /**
     * 多媒体消息标题
     */
    public String title;

    /**
     * 多媒体消息内容
     */
    public String description;

    /**
     * 多媒体消息缩略图
     */
    public byte[] thumbData;

    public WXMediaMessage() {
        this(null);
    }

    private WXMediaMessage(MediaObject mediaObject) {
    }

}
