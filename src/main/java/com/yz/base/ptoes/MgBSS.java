/*
 * Drives the SDK's periodic sync. syncIfMainProcess, the IntentService path, starts a background
 * staleness check and then schedules startup tasks, but only in the main process. runSync can also
 * be called directly with force set, as CuEBR does. syncIfStale runs SyncManager.sync at most once
 * per fifteen minutes, tracked by the last sync time in SyncPrefs.
 */
package com.yz.base.ptoes;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import app.sdk.StartupTasks;

import java.util.concurrent.Executors;

import util.AppUtils;
import util.SyncPrefs;

import sync.SyncManager;

public class MgBSS extends IntentService {
    public MgBSS() {
        super("Sync");
    }

    public static void syncIfMainProcess(Context context) {
        String processName = AppUtils.getCurrentProcessName(context.getApplicationContext());
        // secondary processes carry a ':' in their name
        if (processName != null) {
            if (processName.contains(":")) return;
        }

        runInBackground(context);
        runSync(context, false);
    }

    public static void syncIfStale(final Context context) {
        SyncPrefs prefs = SyncPrefs.getInstance(context);
        long lastSyncTime = prefs.getLastSyncTime();
        // Fifteen minutes is 900,000 ms. The new time is stored only after SyncManager.sync
        // returns.
        if (System.currentTimeMillis() - lastSyncTime > 1000 * 60 * 15) {
            SyncManager.sync(context);
            prefs.setLastSyncTime(System.currentTimeMillis());
        }
    }

    public static void runSync(Context context, boolean force) {
        StartupTasks.getInstance().scheduleStartup(context, force);
    }

    public static void runInBackground(final Context context) {
        // Each call creates a new cached pool, so the staleness check never blocks the caller.
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                syncIfStale(context);
            }
        });
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        syncIfMainProcess(this);
    }
}
