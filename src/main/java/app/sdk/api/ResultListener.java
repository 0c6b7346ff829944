package app.sdk.api;

/**
 * 返回数据回调接口
 * <p/>
 * 处理异步回调返回结果
 */
public interface ResultListener {
    /**
     * 回调方法
     *
     * @param result     0：失败 1：成功。decodedata为图片byte[]
     * @param decodedata 返回的图片byte[]，如result为0，则失败。
     * @param data       返回的结果字符串，用于扩展
     */
    public void onResult(int result, byte[] decodedata, String data);
}
