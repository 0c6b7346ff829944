/*
 * Carries a webpage URL as a media object of type 5, written to a Bundle under one key. It starts
 * null, so checkArgs fails until a URL of 1 to 10240 characters is set; 10241 characters fails.
 */
package com.tencent.sdk.message;

import android.os.Bundle;
import com.tencent.sdk.log.SdkLog;

/**
 * 此类存放需要发送的网页数据
 * 
 */
public final class WXWebpageObject implements MediaObject {

    /**
     * 需要发送的网页跳转的网址，最长不得超过10K
     */
    public String webpageUrl;

    @Override
    public final void toBundle(Bundle bundle)
    {
        bundle.putString("_wxwebpageobject_webpageUrl", this.webpageUrl);
    }

    @Override
    public final int getType()
    {
        return 5;
    }

    @Override
    public final boolean checkArgs()
    {
        if ((this.webpageUrl == null) || (this.webpageUrl.length() == 0) || (this.webpageUrl.length() > 10240))
        {
            SdkLog.error("MicroMsg.SDK.WXWebpageObject", "checkArgs fail, webpageUrl is invalid");
            return false;
        }
        return true;
    }

}
