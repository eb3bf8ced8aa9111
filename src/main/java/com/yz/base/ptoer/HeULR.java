/*
 * Forwards the action string of each received broadcast to the ad callback held by the
 * SdkInitializer singleton. If no callback is set, the broadcast is ignored.
 */
package com.yz.base.ptoer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.sdk.EventTracker;
import app.sdk.SdkInitializer;

public class HeULR extends BroadcastReceiver {
    private void dispatchAction(Context context, Intent intent, String actionText) {
        SdkInitializer sdk = SdkInitializer.getInstance(context.getApplicationContext());
        EventTracker.Callback callback = sdk.getAdCallback();
        // The callback runs synchronously inside onReceive, on the receiver's thread.
        if (callback != null) {
            callback.onResult(actionText);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action is passed on to the callback as null.
        String actionText = intent.getAction();
        dispatchAction(context, intent, actionText);
    }
}
