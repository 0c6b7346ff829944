package app.ipc.photo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server side of the photo service: unpacks each transaction and calls the matching method.
 * Codes and argument order must match PhotoServiceProxy exactly.
 */
public abstract class PhotoServiceStub extends Binder implements WeiposPhotoService {
    static final String DESCRIPTOR = "cn.weipass.service.photo.WeiposPhotoService";

    static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 0;

    static final int TRANSACTION_refresh = IBinder.FIRST_CALL_TRANSACTION + 1;

    /**
     * Attaches this object under DESCRIPTOR, so asInterface returns it directly in its own
     * process.
     */
    public PhotoServiceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into a WeiposPhotoService interface, generating a proxy if needed.
     */
    public static WeiposPhotoService asInterface(IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof WeiposPhotoService))) {
            return ((WeiposPhotoService) iin);
        }
        return new PhotoServiceProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_registerCallback: {
                data.enforceInterface(DESCRIPTOR);
                PhotoServiceCallback callback = PhotoServiceCallback.asInterface(
                        data.readStrongBinder());
                this.registerCallback(callback);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_refresh: {
                data.enforceInterface(DESCRIPTOR);
                boolean on = (0 != data.readInt());
                this.refresh(on);
                reply.writeNoException();
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }
}
