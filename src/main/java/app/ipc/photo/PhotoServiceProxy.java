package app.ipc.photo;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the photo service: writes each call into a Parcel in the same order in which
 * PhotoServiceStub reads it.
 */
final class PhotoServiceProxy implements WeiposPhotoService {
    private IBinder mRemote;

    PhotoServiceProxy(IBinder remote) {
        mRemote = remote;
    }

    public IBinder asBinder() {
        return mRemote;
    }

    public void registerCallback(PhotoServiceCallback callback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(PhotoServiceStub.DESCRIPTOR);
            // The callback is itself a Binder, so the service can call it back across processes.
            _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            mRemote.transact(PhotoServiceStub.TRANSACTION_registerCallback, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public void refresh(boolean on) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(PhotoServiceStub.DESCRIPTOR);
            _data.writeInt(on ? 1 : 0);
            mRemote.transact(PhotoServiceStub.TRANSACTION_refresh, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
