package com.tencent.sdk.message;

import android.os.Bundle;

/**
 * The shown types are 1 for text and 5 for webpage. SendMessageReq treats types 6 and 8 specially.
 */
public interface MediaObject {

    /**
     * 是否合法的多媒体消息数据对象结构
     * 
     * @return 合法返回true，否则返回false
     */
    boolean checkArgs();

    /**
     * 将Media对象数据存入到Bundle对象中
     * 
     * @param bundle
     *            消息数据传入bundle
     */
    void toBundle(Bundle bundle);

    /**
     * 获取对象类型
     * 
     * @return 返回对象类型
     */
    int getType();

}
