package app.ipc.photo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Result callback of the photo service. The app subclasses it; the service calls onFinished once
 * a photo is taken, with result 1 and the saved file's path, or another result and a message.
 */
public abstract class PhotoServiceCallback extends Binder implements IInterface {
    static final String DESCRIPTOR = "cn.weipass.service.photo.PhotoServiceCallback";

    static final int TRANSACTION_onFinished = IBinder.FIRST_CALL_TRANSACTION + 0;

    public PhotoServiceCallback() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns the callback object itself in its own process, otherwise a proxy that forwards
     * onFinished to it.
     */
    static PhotoServiceCallback asInterface(IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof PhotoServiceCallback))) {
            return ((PhotoServiceCallback) iin);
        }
        return new Proxy(obj);
    }

    public abstract void onFinished(int result, String filePath) throws RemoteException;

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
            case TRANSACTION_onFinished: {
                data.enforceInterface(DESCRIPTOR);
                int result = data.readInt();
                String filePath = data.readString();
                this.onFinished(result, filePath);
                reply.writeNoException();
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * Service side of a callback living in another process.
     */
    private static final class Proxy extends PhotoServiceCallback {
        private IBinder mRemote;

        Proxy(IBinder remote) {
            mRemote = remote;
        }

        @Override
        public IBinder asBinder() {
            return mRemote;
        }

        @Override
        public void onFinished(int result, String filePath) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(result);
                _data.writeString(filePath);
                mRemote.transact(TRANSACTION_onFinished, _data, _reply, 0);
                _reply.readException();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        }
    }
}
