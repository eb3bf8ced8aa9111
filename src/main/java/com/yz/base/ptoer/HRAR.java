/*
 * Hands every received broadcast to ConfigManager.handleIntent on a worker thread, so onReceive
 * returns at once. A new cached thread pool is created for each broadcast.
 */
package com.yz.base.ptoer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.Executors;

import config.ConfigManager;

public class HRAR extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                ConfigManager.handleIntent(context, intent);
            }
        });
    }
}
