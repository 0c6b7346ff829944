package app.ipc.photo;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Photo service of the device, found through IWeiposService.getServiceBinder("service_photograph").
 */
public interface WeiposPhotoService extends IInterface {
    /**
     * 注册拍照结果回调
     */
    public void registerCallback(PhotoServiceCallback callback) throws RemoteException;

    /**
     * Asks the device to take a photo. The result comes to the registered callback.
     */
    public void refresh(boolean on) throws RemoteException;
}
