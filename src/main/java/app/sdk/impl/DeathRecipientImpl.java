/*
 * When the service's binder dies, this clears the provider's connection state and runs
 * initialisation again with the stored context, so the provider reconnects.
 */
package app.sdk.impl;

import android.os.IBinder;
import android.util.Log;

final class DeathRecipientImpl implements IBinder.DeathRecipient {
    private WeiposProvider provider;

    DeathRecipientImpl(WeiposProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void binderDied() {
        Log.e("Weipos_SDK", "binderDied!restart bind Service!");
        provider.reset();
        provider.init(provider.context, provider.initListener);
    }
}
