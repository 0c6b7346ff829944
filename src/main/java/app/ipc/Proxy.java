/*
 * Client side of the service interface. Each method packs its arguments into a Parcel after the
 * interface token, sends it through the remote binder with the matching Stub transaction code, and
 * unpacks the reply. The reads and writes must mirror Stub.onTransact field by field, so any
 * change to argument order or types has to be made on both sides together. Calls use flag 0, so
 * each blocks until the remote side returns. A remote exception written into the reply is rethrown
 * by readException before any result is read, and both parcels are recycled in finally whether or
 * not the call succeeded.
 */
package app.ipc;

import android.app.Notification;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

final class Proxy implements IWeiposService {
    /**
     * Every call is forwarded to this binder; Stub.asInterface supplies it when the binder has no
     * local implementation.
     */
    private IBinder mRemote;

    Proxy(IBinder remote) {
        mRemote = remote;
    }

    public IBinder asBinder() {
        return mRemote;
    }

    public IBinder getServiceBinder(String cmd) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IBinder _result;
        try {
            _data.writeInterfaceToken(Stub.DESCRIPTOR);
            _data.writeString(cmd);

            // The reply carries a single binder, which is null when the remote side wrote null;
            // callers must check for that.
            mRemote.transact(Stub.TRANSACTION_getServiceBinder, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readStrongBinder();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    public String getName() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken(Stub.DESCRIPTOR);
            mRemote.transact(Stub.TRANSACTION_getName, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }


    public void showNotification(int flag, Notification notification)
            throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(Stub.DESCRIPTOR);
            _data.writeInt(flag);
            // A leading 1 or 0 tells Stub whether a Notification follows, so it knows whether to
            // unparcel one; null is sent as the 0 alone.
            if ((notification != null)) {
                _data.writeInt(1);
                notification.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            mRemote.transact(Stub.TRANSACTION_showNotification, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public List<String> getServiceList() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(Stub.DESCRIPTOR);
            mRemote.transact(Stub.TRANSACTION_getServiceList, _data, _reply, 0);
            _reply.readException();
            // The list is built before the finally block recycles the reply, so the returned list
            // does not depend on the recycled parcel.
            return _reply.createStringArrayList();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public void setConfig(String config) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(Stub.DESCRIPTOR);
            _data.writeString(config);
            mRemote.transact(Stub.TRANSACTION_setConfig, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

}
