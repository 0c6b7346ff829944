/*
 * Holds the body of the /zerobuyphone/resourceUrl response, three integer flags and two URL
 * strings, which ResourceUrlsInstance copies when that request succeeds. The fields are
 * package-private and are filled from the response JSON by the RestAdapter's converter. The URL
 * strings have getters only.
 */
package com.talridex.zerobuyphone.webdatatype;

/**
 * 互联网访问地址
 */
public class ResourceUrl {
    int bizType;
    int isRecommend;
    int isNewNumberPool;
    String userGuideUrl;
    String appDownloadUrl;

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
