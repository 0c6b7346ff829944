/*
 * Camera feature: results are delivered through a listener, and refresh can be requested.
 */
package app.sdk.api;

/**
 * 照相机功能类
 * <p/>
 * 提供照相功能接口
 */
public interface PhotoFeature {
    /**
     * 设置返回监听器
     */
    public void setResultListener(ResultListener listener);

    public void refresh(boolean on);
}
