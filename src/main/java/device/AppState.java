package device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * What the app keeps about its own install: first install time (ms), the version installed then,
 * the session key made then, and the last login time.
 */
public class AppState {
    private final SharedPreferences prefs;

    private AppState(Context context) {
        prefs = context.getSharedPreferences("app_state", Context.MODE_PRIVATE);
        if (!prefs.contains("install_time")) {
            prefs.edit().putLong("install_time", System.currentTimeMillis())
                    .putInt("installed_version", DeviceUtils.getVersionCode(context))
                    .putString("session_key", UUID.randomUUID().toString())
                    .apply();
        }
    }

    public static AppState getInstance(Context context) {
        return new AppState(context.getApplicationContext());
    }

    public long getInstallTime() {
        return prefs.getLong("install_time", 0);
    }

    public long getLastLoginTime() {
        return prefs.getLong("last_login_time", 0);
    }

    public void setLastLoginTime(long time) {
        prefs.edit().putLong("last_login_time", time).apply();
    }

    public String getSessionKey() {
        return prefs.getString("session_key", "");
    }

    public int getInstalledVersion() {
        return prefs.getInt("installed_version", 0);
    }
}
