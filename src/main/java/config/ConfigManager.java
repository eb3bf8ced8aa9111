/*
 * refresh runs load on one shared worker thread, so queued refreshes run one after another. The
 * interval comes from the stored config's refresh_interval in seconds, 6 h by default, and the
 * last successful fetch time is kept as last_refresh in the same "sdk_config" prefs as the config.
 */
package config;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.yz.base.ptoer.HRAR;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import app.sdk.SdkInitializer;

/**
 * Keeps the SDK config fresh: refresh re-reads it from the server when due (or forced) and sets
 * the next refresh by an alarm to HRAR.
 */
public class ConfigManager {
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static void refresh(final boolean force) {
        final Context context = SdkInitializer.getContext();
        // Before the SDK has a context, nothing is queued and the call does nothing.
        if (context == null) {
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                load(context, force);
            }
        });
    }

    /** The refresh alarm has arrived. */
    public static void handleIntent(Context context, Intent intent) {
        // Runs on the caller's thread, not the worker, and always fetches because force is true.
        load(context, true);
    }

    private static void load(Context context, boolean force) {
        SharedPreferences prefs = context.getSharedPreferences("sdk_config", Context.MODE_PRIVATE);
        JSONObject config = AppConfig.load(context);
        // Seconds are turned into ms; with no config or no key this is 6 * 3600 * 1000 = 21 600
        // 000 ms.
        long interval = (config == null ? 6 * 3600 : config.optLong("refresh_interval", 6 * 3600)) * 1000;
        long now = System.currentTimeMillis();
        // Having no stored config always leads to a fetch, even when force is false.
        if (!force && config != null && now - prefs.getLong("last_refresh", 0) < interval) {
            return;
        }
        // last_refresh moves only after a successful fetch, so a failed fetch is tried again on
        // the next unforced refresh.
        if (AppConfig.fetch(context)) {
            prefs.edit().putLong("last_refresh", now).apply();
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent next = PendingIntent.getBroadcast(context, 0, new Intent(context, HRAR.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The alarm is set again on every pass past the check, even after a failed fetch; request
        // code 0 with FLAG_UPDATE_CURRENT keeps a single pending alarm that is replaced each time.
        alarmManager.set(AlarmManager.RTC, now + interval, next);
    }
}
