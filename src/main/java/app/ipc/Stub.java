/*
 * Server side of the service interface. This Binder subclass decodes each incoming Parcel by
 * transaction code in onTransact, calls the matching abstract method on itself, and writes a
 * no-exception header plus any result into the reply. The transaction codes and the interface
 * token are shared with Proxy, which writes exactly what each case here reads. asInterface is the
 * entry point for clients that need to turn a raw binder into the interface.
 */
package app.ipc;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public abstract class Stub extends Binder implements IWeiposService {
    static final String DESCRIPTOR = "cn.weipass.service.IWeiposService";
    /**
     * Codes count up from FIRST_CALL_TRANSACTION, which is 1, so getServiceBinder is 1 and
     * getServiceList is 5. Proxy and the remote implementation must use the same numbers.
     */
    static final int TRANSACTION_getServiceBinder = IBinder.FIRST_CALL_TRANSACTION + 0;

    static final int TRANSACTION_getName = IBinder.FIRST_CALL_TRANSACTION + 1;

    static final int TRANSACTION_showNotification = IBinder.FIRST_CALL_TRANSACTION + 2;

    static final int TRANSACTION_setConfig = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_getServiceList = IBinder.FIRST_CALL_TRANSACTION + 4;

    /**
     * Cast an IBinder object into an
     * cn.weipass.service.IWeiposService interface,
     * generating a proxy if needed.
     */
    public static IWeiposService asInterface(IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        // Only an object in this process registered under DESCRIPTOR is returned directly. Any
        // other binder, including one from another process, is wrapped in a Proxy so calls go
        // through transact.
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof IWeiposService))) {
            return ((IWeiposService) iin);
        }
        return new Proxy(obj);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                // Answers the framework's interface query with the descriptor without calling any
                // method.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_getServiceBinder: {
                // enforceInterface checks the token Proxy wrote first and throws when it differs
                // from DESCRIPTOR, so a caller using another interface cannot reach these methods.
                data.enforceInterface(DESCRIPTOR);
                String cmd;
                cmd = data.readString();
                IBinder _result = this.getServiceBinder(cmd);
                reply.writeNoException();
                reply.writeStrongBinder(_result);
                return true;
            }
            case TRANSACTION_getName: {
                data.enforceInterface(DESCRIPTOR);
                String _result = this.getName();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_showNotification: {
                data.enforceInterface(DESCRIPTOR);
                int flag;
                flag = data.readInt();
                Notification noti = null;
                // Reads the presence marker Proxy wrote; 0 means the caller passed null and no
                // Notification data follows.
                int p = data.readInt();
                if (p != 0) {
                    noti = Notification.CREATOR.createFromParcel(data);
                }
                showNotification(flag, noti);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getServiceList: {
                data.enforceInterface(DESCRIPTOR);
                List<String> result = this.getServiceList();
                reply.writeNoException();
                reply.writeStringList(result);
                return true;
            }
            case TRANSACTION_setConfig: {
                data.enforceInterface(DESCRIPTOR);
                String config = data.readString();
                this.setConfig(config);
                reply.writeNoException();
                return true;
            }
        }
        // Codes not handled above, such as the framework's own, go to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }


}
