/*
 * Process-wide cache of the server's resource URLs and flags. readResourceUrls() sends
 * /zerobuyphone/resourceUrl through ApiClient's shared client and, on success, copies all five
 * fields of the ResourceUrl body into this singleton. Until that callback runs, the getters return
 * null URLs and zero flags; the setters override the flags locally.
 */
package com.talridex.zerobuyphone.website;

import com.talridex.zerobuyphone.webdatatype.ResourceUrl;
import com.umeng.common.Log;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 得到和获取互联网地址
 */
public class ResourceUrlsInstance {
    private static ResourceUrlsInstance instance = null;
    int bizType;
    int isRecommend;
    int isNewNumberPool;
    String userGuideUrl;
    String appDownloadUrl;

    /**
     * Created on the first call and returned on every later call, so all callers share one set of
     * values.
     */
    public static ResourceUrlsInstance getInstance() {
        if (instance == null) {
            instance = new ResourceUrlsInstance();
        }
        return instance;
    }

    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }

    public int getBizType() {
        return bizType;
    }

    public int getIsNewNumberPool() {
        return isNewNumberPool;
    }

    public int getIsRecommend() {
        return isRecommend;
    }

    public String getUserGuideUrl() {
        return userGuideUrl;
    }

    /**
     * The request is asynchronous, so the getters still return the old values right after this
     * method returns.
     */
    public void readResourceUrls() {
        ApiClient.getApiClient().getResourceUrls(new Callback<ResourceUrl>() {
            @Override
            public void failure(RetrofitError error) {
                // A failure is only logged. Values stored earlier stay as they were, so a failed
                // refresh keeps the last successful data.
                Log.d(ResourceUrlsInstance.class.getSimpleName(), error.getMessage());
            }

            @Override
            public void success(ResourceUrl resourceUrl, Response response) {
                // Retrofit 1 on Android runs this callback on the main thread. A later successful
                // read overwrites all five values together.
                userGuideUrl = resourceUrl.getUserGuideUrl();
                appDownloadUrl = resourceUrl.getAppDownloadUrl();
                bizType = resourceUrl.getBizType();
                isRecommend = resourceUrl.getIsRecommend();
                isNewNumberPool = resourceUrl.getIsNewNumberPool();
            }
        });
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public void setIsNewNumberPool(int isNewNumberPool) {
        this.isNewNumberPool = isNewNumberPool;
    }

    public void setIsRecommend(int isRecommend) {
        this.isRecommend = isRecommend;
    }

}
