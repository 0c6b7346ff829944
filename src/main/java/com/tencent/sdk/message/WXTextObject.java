/*
 * Carries a text string as a media object of type 1, written to a Bundle under one key and valid
 * only when it is 1 to 10240 characters long.
 */
package com.tencent.sdk.message;

import android.os.Bundle;
import com.tencent.sdk.log.SdkLog;

/**
 * 此类存放需要发送的文本数据
 * 
 *
 */
public final class WXTextObject implements MediaObject {

    /**
     * 需要发送的文本字符串，最长不得超过10K
     */
    public String text = null;

    /**
     * The private constructor ignores its argument, so text stays null and checkArgs fails until
     * it is set.
     */
    public WXTextObject() {
        this(null);
    }

    private WXTextObject(String text) {
    }

    @Override
    public final void toBundle(Bundle bundle) {
        bundle.putString("_wxtextobject_text", this.text);
    }

    @Override
    public final int getType() {
        return 1;
    }

    @Override
    public final boolean checkArgs() {
        if ((this.text == null) || (this.text.length() == 0) || (this.text.length() > 10240)) {
            SdkLog.error("MicroMsg.SDK.WXTextObject", "checkArgs fail, text is invalid");
            return false;
        }
        return true;
    }

}
