/*
 * Forwards bindService callbacks to the provider. A connected binder goes to onServiceBound, and a
 * lost connection resets the provider so the next ensureConnected runs init again.
 */
package app.sdk.impl;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ServiceConnectionImpl implements ServiceConnection {
    private WeiposProvider provider;

    ServiceConnectionImpl(WeiposProvider provider) {
        this.provider = provider;
    }

    // 绑定成功后调用
    @Override
    public final void onServiceConnected(ComponentName name, IBinder serviceBinder) {
        provider.onServiceBound(serviceBinder);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        provider.reset();
    }

}
