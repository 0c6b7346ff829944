/*
 * Wraps a WXMediaMessage and a target scene as a request of type 2, validating the message before
 * it is written into a Bundle. checkArgs enforces size limits on the thumbnail, title and
 * description, then defers to the media object's own check. toBundle writes the base request
 * fields, the message's fields and the scene; it dereferences message, so it expects checkArgs to
 * have passed.
 */
package com.tencent.sdk.message;

import android.os.Bundle;
import com.tencent.sdk.open.base.BaseReq;
import com.tencent.sdk.log.SdkLog;

public final class SendMessageReq extends BaseReq {


    public WXMediaMessage message;

    /**
     * 发送的目标场景
     */
    public int scene;

    @Override
    public final int getType() {
        return 2;
    }

    @Override
    public final void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putAll(message.toBundle());
        bundle.putInt("_wxapi_sendmessagetowx_req_scene", scene);
    }

    @Override
    public final boolean checkArgs() {
        if (message == null) {
            SdkLog.error("MicroMsg.SDK.SendMessageToWX.Req",
                    "checkArgs fail ,message is null");
            return false;
        }

        // A type-6 object sent to scene 2 must be a WXFileObject, or the cast throws ClassCastException.
        // This runs before validation, even if later checks fail.
        if (message.mediaObject != null && message.mediaObject.getType() == 6 && scene == 2) {
            ((WXFileObject) message.mediaObject).setContentLengthLimit(26214400);
        }
        // A missing media object counts as type 0 here, so the thumbnail and text limits are still
        // checked before the null media object is rejected below.
        int mediaType = message.mediaObject == null ? 0 : message.mediaObject.getType();
        if (mediaType == 8 && (message.thumbData == null || message.thumbData.length == 0)) {
            SdkLog.error("MicroMsg.SDK.WXMediaMessage",
                    "checkArgs fail, thumbData should not be null when send emoji");
            return false;
        }
        // Limits are inclusive: a thumbnail of exactly 32768 bytes passes and 32769 fails; title
        // and description are capped at 512 and 1024 characters.
        if (message.thumbData != null && message.thumbData.length > 32768) {
            SdkLog.error("MicroMsg.SDK.WXMediaMessage", "checkArgs fail, thumbData is invalid");
            return false;
        }
        if (message.title != null && message.title.length() > 512) {
            SdkLog.error("MicroMsg.SDK.WXMediaMessage", "checkArgs fail, title is invalid");
            return false;
        }
        if (message.description != null && message.description.length() > 1024) {
            SdkLog.error("MicroMsg.SDK.WXMediaMessage", "checkArgs fail, description is invalid");
            return false;
        }
        if (message.mediaObject == null) {
            SdkLog.error("MicroMsg.SDK.WXMediaMessage", "checkArgs fail, mediaObject is null");
            return false;
        }
        return message.mediaObject.checkArgs();
    }

}
