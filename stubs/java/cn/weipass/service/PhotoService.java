// Stand-in for the POS device's photo service ("service_photograph"). Instead of taking a photo
// it writes a small grey placeholder JPEG and reports onFinished(1, path) to the registered
// callback.
package cn.weipass.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.RemoteException;

import app.ipc.photo.PhotoServiceCallback;
import app.ipc.photo.PhotoServiceStub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoService extends PhotoServiceStub {
    private final Context context;
    private PhotoServiceCallback callback;

    public PhotoService(Context context) {
        this.context = context;
    }

    @Override
    public void registerCallback(PhotoServiceCallback callback) {
        this.callback = callback;
    }

    @Override
    public void refresh(boolean on) throws RemoteException {
        if (callback == null) {
            return;
        }
        File photo = new File(context.getCacheDir(), "weipos_photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(photo);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            callback.onFinished(0, "照片保存失败！");
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        callback.onFinished(1, photo.getAbsolutePath());
    }
}
