/*
 * Declares registering an app id, sending a request, and checking the target app's installation
 * and API support.
 */
package com.tencent.sdk.api;

import com.tencent.sdk.open.base.BaseReq;

public interface WXApiService {

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

}
