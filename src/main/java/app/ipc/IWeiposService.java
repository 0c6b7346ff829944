/*
 * Declares the remote calls of a device service reached over Binder: looking up sub-service
 * binders by name, reading its name and service list, showing a notification, and passing a
 * configuration string. Stub and Proxy implement the two sides.
 */
package app.ipc;

import android.app.Notification;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IWeiposService extends IInterface {
    /**
     * 根据名称返回对应服务的 Binder
     */
    public IBinder getServiceBinder(String cmd) throws RemoteException;

    /**
     * 返回 应用Service名字
     */
    public String getName() throws RemoteException;


    /**
     * 显示通知
     */
    public void showNotification(int flag, Notification notification) throws RemoteException;

    /**
     * 返回 所有服务列表
     */
    public List<String> getServiceList() throws RemoteException;


    /**
     * 设置APP定制参数
     */
    public void setConfig(String infos) throws RemoteException;
}
