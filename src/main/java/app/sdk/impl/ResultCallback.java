/*
 * Receives the photo service's completion report and turns it into a Message for
 * PhotoFeatureImpl's handler. arg1 carries the result code, and obj carries either the picture
 * bytes or a text. On success it reads the saved file into memory and then deletes it.
 */
package app.sdk.impl;

import android.os.Message;

import app.ipc.photo.PhotoServiceCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.http.util.ByteArrayBuffer;

final class ResultCallback extends PhotoServiceCallback {
    private PhotoFeatureImpl owner;

    ResultCallback(PhotoFeatureImpl owner) {
        this.owner = owner;
    }

    @Override
    public final void onFinished(int result, String filePath) {
        // Before the photo service is bound the handler is null; the report is then dropped and
        // any file is left in place.
        if (owner.handler != null) {
            Message message = owner.handler.obtainMessage(0);
            message.arg1 = result;
            if (result == 1) {
                // 照片拍完后，要从指定的文件夹下读取文件，并以 byte[]返回到客户端
                if (filePath != null) {
                    File photoFile = new File(filePath);
                    if (photoFile.exists()) {
                        ByteArrayBuffer photoByte = new ByteArrayBuffer(0);
                        FileInputStream fis = null;
                        try {
                            fis = new FileInputStream(photoFile);
                            byte[] buf = new byte[1024];
                            int length = -1;
                            // Reads in 1024-byte chunks until read reports end of file; for
                            // example, a 2500-byte photo arrives as 1024, 1024 and 452 bytes.
                            while ((length = fis.read(buf)) > 0) {
                                photoByte.append(buf, 0, length);
                            }
                            message.obj = photoByte.toByteArray();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any read failure turns the success into a failure carrying a text
                            // message.
                            message.arg1 = 0;
                            message.obj = "照片读取失败！";
                        } finally {
                            if (fis != null) {
                                try {
                                    fis.close();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            // The file is deleted whether or not reading succeeded, so each photo
                            // file is consumed once.
                            photoFile.delete();
                        }
                    } else {
                        message.arg1 = 0;
                        message.obj = "照片文件不存在！";
                    }
                } else {
                    message.arg1 = 0;
                    message.obj = "照片保存失败！";
                }
            } else {
                // For results other than 1, the path argument is passed through unchanged as the
                // text, and arg1 keeps the service's code.
                message.obj = filePath;
            }
            owner.handler.sendMessage(message);
        }
    }
}
