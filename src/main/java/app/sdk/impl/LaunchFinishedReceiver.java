/*
 * Broadcast receiver that init registers for the launch-finished action. When that broadcast
 * arrives, it calls init again with the current listener, giving the provider another chance to
 * connect.
 */
package app.sdk.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LaunchFinishedReceiver extends BroadcastReceiver {
    private WeiposProvider provider;

    LaunchFinishedReceiver(WeiposProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("action.wangpos.LAUNCHFINISHED".equals(action)) {
            provider.init(context, provider.initListener);
        }
    }

}
