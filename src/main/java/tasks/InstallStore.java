/*
 * Reads and writes the install time in the private sdk_tasks preferences, where 0 means no time
 * has been set yet.
 */
package tasks;

import android.content.Context;
import android.content.SharedPreferences;

/** The install time as the SDK's scheduler keeps it. */
public class InstallStore {
    private final SharedPreferences prefs;

    private InstallStore(Context context) {
        prefs = context.getSharedPreferences("sdk_tasks", Context.MODE_PRIVATE);
    }

    public static InstallStore getInstance(Context context) {
        // Each call returns a new instance, but all of them read the same preferences file, so
        // none keeps state of its own.
        return new InstallStore(context.getApplicationContext());
    }

    public long getInstallTime() {
        return prefs.getLong("install_time", 0);
    }

    public void setInstallTime(long time) {
        prefs.edit().putLong("install_time", time).apply();
    }
}
