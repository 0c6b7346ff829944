// Stand-in for the POS device's business service (action cn.weipass.action.bizservice), which
// only exists on the device. It hands out the photo service under "service_photograph" so that
// the app's app/ipc and app/sdk code runs; nothing else of the device is served.
package cn.weipass.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.ipc.Stub;

import java.util.ArrayList;
import java.util.List;

public class BizService extends Service {

    private final Binder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private final class Binder extends Stub {
        private PhotoService photoService;

        Binder() {
            // The app's Stub does not attach itself; attaching here lets Stub.asInterface return
            // this object in the same process instead of wrapping it in a Proxy.
            attachInterface(this, "cn.weipass.service.IWeiposService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public IBinder getServiceBinder(String cmd) {
            if ("service_photograph".equals(cmd)) {
                if (photoService == null) {
                    photoService = new PhotoService(BizService.this);
                }
                return photoService;
            }
            return null;
        }

        @Override
        public String getName() {
            return "WeiposService";
        }

        @Override
        public void showNotification(int flag, Notification notification) {
        }

        @Override
        public List<String> getServiceList() {
            List<String> list = new ArrayList<String>();
            list.add("service_photograph");
            return list;
        }

        @Override
        public void setConfig(String infos) {
        }
    }
}
