/*
 * Handles the Play Store install-referrer broadcast once per process. It ignores other actions,
 * repeat deliveries and empty referrer strings. It then reports the referrer on a new thread after
 * a three-second sleep, stores a copy in default shared preferences under a backup key, and hands
 * MgBSS.syncIfMainProcess to a cached thread pool.
 */
package com.fenvidor.puzzle.game.connect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.fenvidor.puzzle.game.connect.analytics.ReferrerAnalytics;
import com.yz.base.ptoes.MgBSS;

import java.util.concurrent.Executors;

public class RfReceiver extends BroadcastReceiver {
    // Set once per process so the install referrer is only handled once
    public static boolean referrerReceived = false;

    private Handler handler = new Handler();

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (!"com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            return;
        }

        // The flag is set before the referrer is checked, so a broadcast with an empty referrer
        // still blocks later ones in this process.
        if (referrerReceived) return;
        referrerReceived = true;

        String referrer = intent.getStringExtra("referrer");
        if (TextUtils.isEmpty(referrer)) return;

        new Thread() {
            @Override
            public void run() {
                try {
                    // An interrupt is only logged, so tracking still runs.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ReferrerAnalytics.trackReferrer(context, referrer);
            }
        }.start();

        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("INSTALL_REFERRER_BACKUP", referrer).apply();

        startBackgroundInit(context);
    }

    private void startBackgroundInit(final Context context) {
        Executors.newCachedThreadPool()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        MgBSS.syncIfMainProcess(context);
                    }
                });
    }
}
