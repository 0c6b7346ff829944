package com.tencent.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import com.tencent.sdk.open.base.BaseReq;

/**
 * Hands requests to the WeChat app on the device as an Intent to its package, the request's
 * Bundle as extras.
 */
public final class WXApiServiceImpl implements WXApiService {

    private static final String WX_PACKAGE = "com.tencent.mm";

    private final Context context;

    private String appId;

    public WXApiServiceImpl(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return true;
    }

    /**
     * False when the request fails its checkArgs; nothing is sent then.
     */
    @Override
    public boolean sendReq(BaseReq req) {
        if (!req.checkArgs()) {
            return false;
        }
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(WX_PACKAGE);
        intent.putExtras(bundle);
        intent.putExtra("_wxapi_appid", appId);
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The installed WeChat's version is not checked.
     */
    @Override
    public boolean isWXAppSupportAPI() {
        return isWXAppInstalled();
    }

}
