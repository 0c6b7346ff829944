/*
 * Camera feature built on the provider's connection. On creation it asks the device service for
 * the photo sub-service binder, registers a ResultCallback with it and creates a main-looper
 * Handler. Results reported through that callback are posted to the handler and handed to the
 * app's ResultListener in handleMessage, so listener calls run on the main thread. refresh checks
 * both the main connection and the photo binder before forwarding, and binds again when the binder
 * has died.
 */
package app.sdk.impl;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import app.ipc.IWeiposService;
import app.ipc.photo.PhotoServiceStub;
import app.ipc.photo.WeiposPhotoService;
import app.sdk.api.PhotoFeature;
import app.sdk.api.ResultListener;

final class PhotoFeatureImpl implements PhotoFeature, Handler.Callback {
    private WeiposPhotoService service;

    private WeiposProvider provider;

    private ResultListener resultListener;

    /**
     * ResultCallback reads this to post results. It stays null until the photo sub-service is
     * bound, and results arriving before that are dropped.
     */
    Handler handler = null;

    private ResultCallback callback = new ResultCallback(this);

    protected PhotoFeatureImpl(WeiposProvider provider) {
        this.provider = provider;
        // When the provider is not connected yet, nothing is bound; service then stays null and
        // refresh does nothing.
        if (this.provider.ensureConnected()) {
            bindService();
        }
    }

    private void bindService() {
        IWeiposService weiposService = provider.getService();
        try {
            // A null binder means the device service does not offer this sub-service, and an error
            // is posted to the InitListener instead.
            IBinder serviceBinder = weiposService.getServiceBinder("service_photograph");
            if (serviceBinder != null) {
                service = PhotoServiceStub.asInterface(serviceBinder);
                handler = null;
                handler = new Handler(Looper.getMainLooper(), this);
                service.registerCallback(callback);
            } else {
                provider.postError("不支持此能力！");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            provider.postError(e.getMessage());
        }
    }

    @Override
    public final void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    // 参数未使用，服务端始终以 false 刷新；服务已断开时先重新获取
    @Override
    public final void refresh(boolean create) {
        if (provider.ensureConnected()) {
            if (service != null) {
                try {
                    IBinder binder = service.asBinder();
                    // isBinderAlive and pingBinder detect a photo service process that has gone
                    // away; the reference is then dropped and bound afresh.
                    if (service == null || !binder.isBinderAlive() || !binder.pingBinder()) {
                        service = null;
                        bindService();
                    }
                    // A failed rebind leaves service null; bindService has posted the error.
                    if (service != null) {
                        service.refresh(false);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final boolean handleMessage(Message msg) {
        if (resultListener != null) {
            String data = null;
            byte[] picdata = null;
            // ResultCallback puts picture bytes in obj on success and a String or null otherwise,
            // so at most one of picdata and data is set.
            if (msg.obj instanceof byte[]) {
                picdata = (byte[]) msg.obj;
            } else if (msg.obj instanceof String) {
                data = (String) msg.obj;
            }
            resultListener.onResult(msg.arg1, picdata, data);
        }
        return false;
    }
}
