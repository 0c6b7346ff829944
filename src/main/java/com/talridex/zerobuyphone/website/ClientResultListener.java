/*
 * Two-outcome listener driven by DefaultRetrofitCallback, which always passes null to onFailure.
 */
package com.talridex.zerobuyphone.website;

/**
 * 客户端各个网络请求的回调接口
 */
public interface ClientResultListener<T> {
    public abstract void onSuccess(T t);

    public abstract void onFailure(T t);
}
