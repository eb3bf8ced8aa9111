/*
 * On any broadcast, forces an AdWorker refresh on a background thread so onReceive returns at
 * once. The intent itself is never read.
 */
package com.yz.common.re;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.Executors;

import ads.AdWorker;

public class ADWReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                AdWorker.refresh(context, true);
            }
        });
    }
}
