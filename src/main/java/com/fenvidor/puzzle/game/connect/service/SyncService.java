/*
 * Runs the app's background sync pass. syncAll first throttles the online-log upload using a
 * timestamp kept in the "wordconnect" preferences, then sends reach analytics and fetches remote
 * config. Both the IntentService entry point and the job service lead into syncAll.
 */
package com.fenvidor.puzzle.game.connect.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fenvidor.puzzle.game.connect.analytics.AnalyticsHelper;
import com.fenvidor.puzzle.game.connect.config.RemoteConfigHelper;

import logging.OnlineLogger;

import util.AppUtils;

public class SyncService extends IntentService {
    public SyncService() {
        super("SyncService");
    }

    // sends the online log at most once every ten minutes, then always reports
    public static void throttledSync(final Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("wordconnect", Context.MODE_PRIVATE);
        long lastTime = sharedPreferences.getLong("ONLINE_LOG_LAST_TIME", 0);
        // Ten minutes is 600,000 ms. With no stored time, the default of 0 lets the first call
        // through.
        if (System.currentTimeMillis() - lastTime > 1000 * 60 * 10) {
            // The timestamp is saved before sending, so the ten-minute window starts even if the
            // send never completes.
            sharedPreferences.edit().putLong("ONLINE_LOG_LAST_TIME", System.currentTimeMillis()).apply();
            AppUtils.sendOnlineLog(context, new AppUtils.Callback() {
                @Override
                public void onComplete() {
                    OnlineLogger.logOnline(context);
                }
            });
        }
        OnlineLogger.report(context, null);
    }

    public static void syncAll(Context context) {
        throttledSync(context);
        AnalyticsHelper.getInstance(context.getApplicationContext()).sendReachAnalytics();
        RemoteConfigHelper.fetchConfig();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        syncAll(this);
    }
}
