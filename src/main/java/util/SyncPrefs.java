/*
 * Keeps the last sync time in the private sdk_sync preferences, where 0 means no sync has been
 * recorded.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

public class SyncPrefs {
    private final SharedPreferences prefs;

    private SyncPrefs(Context context) {
        prefs = context.getSharedPreferences("sdk_sync", Context.MODE_PRIVATE);
    }

    public static SyncPrefs getInstance(Context context) {
        return new SyncPrefs(context.getApplicationContext());
    }

    public long getLastSyncTime() {
        return prefs.getLong("last_sync", 0);
    }

    public void setLastSyncTime(long time) {
        // apply() writes to disk asynchronously, but getLastSyncTime sees the new value at once.
        prefs.edit().putLong("last_sync", time).apply();
    }
}
