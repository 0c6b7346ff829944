package app.sdk.api;

import android.content.Context;

/**
 * 维宝SDK功能基类
 * <p/>
 * 提供各个功能模块的初始化，销毁。
 */
public interface Provider {
    /**
     * 初始化方法
     * <p/>
     * 必须在所有功能调用之前调用
     *
     * @param context 应用上下文，用于绑定服务
     */
    public void init(Context context, InitListener initListener);

    /**
     * 销毁方法
     */
    public void destroy();

    /**
     * Call after init. The feature is created once, on the first call, and shared after that.
     */
    public PhotoFeature getPhotoFeature();
}
