/*
 * Holds file bytes to send to WeChat. checkArgs rejects them when they are missing, empty or
 * longer than the limit, and toBundle writes them under their bundle key.
 */
package com.tencent.sdk.message;

import android.os.Bundle;
import com.tencent.sdk.log.SdkLog;

/**
 * 此类存放需要发送的文件数据
 */
public final class WXFileObject implements MediaObject {

    public byte[] fileData;

    /**
     * This is compared with fileData.length, so it counts bytes. The default is 10 × 1024 × 1024.
     */
    private int contentLengthLimit = 10485760;

    /**
     * SendMessageReq raises the limit for scene 2.
     */
    public final void setContentLengthLimit(int limit) {
        contentLengthLimit = limit;
    }

    @Override
    public final void toBundle(Bundle bundle) {
        bundle.putByteArray("_wxfileobject_fileData", fileData);
    }

    @Override
    public final int getType() {
        // Type 6 marks a file.
        return 6;
    }

    @Override
    public final boolean checkArgs() {
        // A length equal to the limit still passes; one byte more fails.
        if (fileData == null || fileData.length == 0 || fileData.length > contentLengthLimit) {
            SdkLog.error("MicroMsg.SDK.WXFileObject", "checkArgs fail, fileData is invalid");
            return false;
        }
        return true;
    }

}
