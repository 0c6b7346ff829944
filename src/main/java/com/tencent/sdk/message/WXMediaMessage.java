package com.tencent.sdk.message;

import android.os.Bundle;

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

    /**
     * The message fields, then the media object's type and its own fields. Expects a mediaObject
     * (SendMessageReq.checkArgs requires one).
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("_wxobject_title", title);
        bundle.putString("_wxobject_description", description);
        bundle.putByteArray("_wxobject_thumbdata", thumbData);
        bundle.putInt("_wxobject_type", mediaObject.getType());
        mediaObject.toBundle(bundle);
        return bundle;
    }

}
