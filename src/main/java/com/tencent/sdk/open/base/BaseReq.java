package com.tencent.sdk.open.base;

import android.os.Bundle;

/**
 * A request to WeChat, sent as a Bundle through WXApiService.sendReq.
 */
public abstract class BaseReq {

    public abstract int getType();

    /**
     * Writes the request type; subclasses add their own fields after it.
     */
    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", getType());
    }

    public abstract boolean checkArgs();

}
