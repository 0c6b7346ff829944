package app.sdk.api;

/**
 * 初始化异步回调
 * <p/>
 * 完成初始化过程未出错时，调用onInitOk,其它情况调用onError
 */
public interface InitListener {
    /**
     * 初始化完成
     * <p/>
     * 如果初始化完成，调用此回调方法
     */
    public void onInitOk();

    /**
     * 初始化出错
     * <p/>
     * 如果初始化出错，调用此回调方法
     */
    public void onError(String error);
}
