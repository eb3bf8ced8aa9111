package ads;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.yz.common.re.ADWReceiver;

import adcore.AdManager;

/**
 * The ad cache clean-up: drops stale cached ads (when due, or forced) and sets its next run by an
 * alarm to ADWReceiver.
 */
public class AdWorker {
    private static final long INTERVAL = 30 * 60 * 1000;

    public static void refresh(Context context, boolean force) {
        SharedPreferences prefs = context.getSharedPreferences("ad_worker", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        if (!force && now - prefs.getLong("last_run", 0) < INTERVAL) {
            return;
        }
        AdManager.getInstance().dropStale();
        prefs.edit().putLong("last_run", now).apply();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, now + INTERVAL, PendingIntent.getBroadcast(context, 0,
                new Intent(context, ADWReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }
}
