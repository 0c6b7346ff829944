/*
 * Adapts a Retrofit Callback to a ClientResultListener. Both methods are final, so every endpoint
 * typed with this class behaves the same way: a non-null body goes to onSuccess, and any failure
 * goes to onFailure(null).
 */
package com.talridex.zerobuyphone.website;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * DefaultRetrofitCallback 是默认的Retrofit回调，请求成功时通知监听器
 */
public class DefaultRetrofitCallback<T> implements Callback<T> {
    private ClientResultListener<T> listener;

    public DefaultRetrofitCallback(ClientResultListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Final; the listener hears the failure with no result.
     */
    @Override
    public final void failure(RetrofitError error) {
        if (error.getResponse() == null) {
            error.isNetworkError();
        }
        listener.onFailure(null);
    }

    @Override
    public final void success(T t, Response response) {
        // A success with a null body calls neither listener method, so the caller hears nothing.
        if (null != t) {
            listener.onSuccess(t);
        }
    }
}
